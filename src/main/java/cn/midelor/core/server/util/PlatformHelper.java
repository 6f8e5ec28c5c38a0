/*
 * Reports whether the os.name system property begins with "windows", ignoring case.
 */
package cn.midelor.core.server.util;

/**
 * <pre>
 * 操作系统判断
 * </pre>
 */
public class PlatformHelper
{
    public static boolean isWindowsLike()
    {
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }
}
