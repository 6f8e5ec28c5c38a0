package cn.midelor.core.server.service;

/**
 * V is whatever executeShell returns for the given command.
 */
public interface BaseService<V>
{

    public V executeShell(String shell);

    public boolean killProcess();
}
