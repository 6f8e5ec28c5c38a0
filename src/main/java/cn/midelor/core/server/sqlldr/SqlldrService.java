/*
 * Binds BaseService's result to Callable<Result>, so executeShell returns a task to run, and adds
 * execSqlldr, which may throw.
 */
package cn.midelor.core.server.sqlldr;

import cn.midelor.core.server.config.xml.SqlldrXmlConfig;
import cn.midelor.core.server.service.BaseService;
import cn.midelor.core.server.vo.Result;

import java.util.concurrent.Callable;

public interface SqlldrService extends BaseService<Callable<Result>>
{
    public Object execSqlldr(String zipFilePath, SqlldrXmlConfig cfg) throws Exception;

}
