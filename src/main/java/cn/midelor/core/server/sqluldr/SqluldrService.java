package cn.midelor.core.server.sqluldr;

import cn.midelor.core.server.config.xml.SqluldrXmlConfig;
import cn.midelor.core.server.service.BaseService;

import java.util.concurrent.Callable;

/***
 * 
 * @Description: 执行sqluldr2 命令接口类
 */
public interface SqluldrService extends BaseService<Callable<Boolean>> {

  /**
   * @Description: 开始执行sqluldr命令
   */
  public String startSqluldr(SqluldrXmlConfig sqluldrXmlConfig) throws Exception;

  /**
   * 
   * @Description: 开始执行sqluldr命令
   */
  public String startSqluldr(String directory, SqluldrXmlConfig sqluldrXmlConfig) throws Exception;

}
