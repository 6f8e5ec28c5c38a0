package cn.midelor.core.server.service;

/**
 * Invoked through AbstractProcessService.beforeProcess before sqlldr starts.
 */
public interface PreProcessorService
{
    /**
     * You can define here test or other logic
     */
    void beforeProcess();
}
