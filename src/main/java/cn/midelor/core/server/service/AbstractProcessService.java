/*
 * Runs the injected pre- and post-processing hooks. The fields are filled by Spring, so an
 * instance must be a Spring bean before either method is called.
 */
package cn.midelor.core.server.service;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractProcessService
{

    @Autowired
    private PreProcessorService preProcessorService;

    @Autowired
    private PostProcessorService postProcessorService;

    /*
     * sqlldr开始执行前预处理
     * 
     */
    public void beforeProcess()
    {
        preProcessorService.beforeProcess();
    }

    /*
     * sqlldr执行完毕后处理操作
     * 
     */
    public void postProcess()
    {
        postProcessorService.postProcess();
    }

}
