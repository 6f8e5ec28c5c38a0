/*
 * Gives the PID of a started Process and forcibly ends a whole process tree by PID, using
 * ProcessHandle.
 */
package cn.midelor.core.server.util;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * <pre>
 * 进程工具类：获取进程PID，结束进程及其子进程
 * </pre>
 */
public class ProcessesHelper
{
    public static Long processId(Process process)
    {
        return process.pid();
    }

    /**
     * 结束该进程及其所有子孙进程；进程已不存在时返回false
     */
    public static boolean killProcess(long pid)
    {
        // A PID that is unknown or already exited yields false, so a second kill of the same PID
        // returns false.
        Optional<ProcessHandle> handle = ProcessHandle.of(pid).filter(ProcessHandle::isAlive);
        if (!handle.isPresent())
        {
            return false;
        }
        // 先取出子孙进程，再结束父进程，避免子进程被托管后丢失
        List<ProcessHandle> descendants = handle.get().descendants().collect(Collectors.toList());
        handle.get().destroyForcibly();
        descendants.forEach(ProcessHandle::destroyForcibly);
        return true;
    }
}
