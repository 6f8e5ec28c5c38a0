/*
 * Groups three enums that carry fixed strings: charset names, line separators and file extensions,
 * each read through getValue.
 */
package cn.midelor.core.server.constants;

/**
 * <pre>
 * Sqlldr通用常量定义结构
 * </pre>
 *
 */
public interface CommonEnums
{
    /**
     * 字符集
     */
    public enum CharSetEnum
    {
        /**
         * Values are Java charset names, so they can be passed directly to readers and writers
         * that take a charset name.
         */
        UTF8("UTF-8"), ISO("ISO-8859-1"), GBK("GBK"), GB2312("GB2312");

        private String value;

        private CharSetEnum(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }
    }

    /**
     * 分隔符类型
     */
    public enum SeparatorEnum
    {
        /**
         * CHAR_SEPARATOR is always CR LF. SYS_SEPARATOR is read from line.separator once, when the
         * enum loads, so it differs between Windows and Unix-like systems.
         */
        CHAR_SEPARATOR("自定字符换行", "\r\n"), SYS_SEPARATOR("操作系统换行", System.getProperty("line.separator"));

        private String name;

        private String value;

        private SeparatorEnum(String name, String value)
        {
            this.name = name;
            this.value = value;
        }

        public String getName()
        {
            return name;
        }

        public String getValue()
        {
            return value;
        }

    }

    /**
     * 文件类型：.ctl .txt .dat .log .sh .bat
     */
    public enum FileTypeEnum
    {
        /**
         * ctl文件
         */
        CTL(".ctl"),
        /**
         * txt文件
         */
        TXT(".txt"),
        /**
         * log文件
         */
        LOG(".log"),
        /** shell文件 */
        SH(".sh"),
        /**
         * dat文件
         */
        DAT(".dat"),
        /** bat文件 */
        BAT(".bat");
        /**
         * Each value includes the leading dot, so endsWith checks match whole extensions.
         */
        private String value;

        private FileTypeEnum(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }
    }
}
