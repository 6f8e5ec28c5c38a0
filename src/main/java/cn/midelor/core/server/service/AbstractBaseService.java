/*
 * Keeps a reference to a started process so that subclasses can report its PID through
 * ProcessesHelper and ask that helper to kill a process.
 */
package cn.midelor.core.server.service;

import cn.midelor.core.server.util.ProcessesHelper;
import cn.midelor.core.server.vo.Either;

/**
 * <pre>
 * 命令执行进程的基础服务类
 * </pre>
 *
 */
public abstract class AbstractBaseService
{

    private Process process;

    /**
     * 
     * 设置命令执行的进程
     *
     * @param process
     */
    public void setProcess(Process process)
    {
        this.process = process;
    }

    /**
     * 
     * 获取进程的PID值
     * 如process对象为空或PID值为空，返回false与null
     * @return
     */
    public Either<Boolean, Long> getPid()
    {
        if (null == process)
        {
            return new Either<>(false, null);
        }
        Long pid = ProcessesHelper.processId(process);
        if (null == pid)
        {
            return new Either<>(false, null);
        }
        return new Either<>(true, pid);
    }

    /**
     * 
     * 杀死该进程
     *
     * @param pid
     * @return
     */
    public boolean killProcess(long pid)
    {
        // Uses only the given pid, not the stored process, so it can target a process this object
        // never held.
        return ProcessesHelper.killProcess(pid);

    }

}
