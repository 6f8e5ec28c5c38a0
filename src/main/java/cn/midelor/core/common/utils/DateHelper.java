/*
 * Formats a Date as text, building a new SimpleDateFormat from the given pattern on every call.
 */
package cn.midelor.core.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <pre>
 * 日期工具类
 * </pre>
 */
public class DateHelper
{
    /**
     * 按pattern格式化日期
     */
    public static String getDateToStr(Date date, String pattern)
    {
        return new SimpleDateFormat(pattern).format(date);
    }
}
