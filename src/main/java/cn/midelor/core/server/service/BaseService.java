package cn.midelor.core.server.service;

/**
 * V is whatever executeShell returns for the given CTL file.
 */
public interface BaseService<V>
{

    public V executeShell(String ctlFile);

    public boolean killProcess();
}
