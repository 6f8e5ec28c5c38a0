/*
 * Hook run after sqlldr finishes, called through AbstractProcessService.postProcess.
 */
package cn.midelor.core.server.service;

public interface PostProcessorService
{
    public void postProcess();
}
