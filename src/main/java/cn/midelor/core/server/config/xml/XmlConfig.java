/*
 * Holds the database connection settings read from the config element of the sqlldr and sqluldr2
 * XML files, filled through plain setters. The decode getters give the user name and password
 * ready for a command line. When isCipher is exactly "1", they run the stored value through
 * AESCoderMain.decrypt with the default key. Otherwise they return it unchanged.
 */
package cn.midelor.core.server.config.xml;

import cn.midelor.core.server.util.security.AESCoderMain;

import java.io.Serializable;

/**
 * <pre>
 * sqlldr.xml与sqluldr2.xml中&lt;config&gt;数据库连接配置POJO对象类
 * </pre>
 *
 * @see java.io.Serializable
 */
public class XmlConfig implements Serializable
{

    private static final long serialVersionUID = 4721096850276336411L;

    private String userName;

    private String pwd;

    /**
     * "1"时userName与pwd为AES加密后的密文
     */
    private String isCipher;

    private String host;

    private String port;

    /**
     * oracle数据库服务名,非实例名
     */
    private String name;

    private String schema;

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPwd()
    {
        return pwd;
    }

    public void setPwd(String pwd)
    {
        this.pwd = pwd;
    }

    public String getIsCipher()
    {
        return isCipher;
    }

    public void setIsCipher(String isCipher)
    {
        this.isCipher = isCipher;
    }

    /**
     * Any value other than "1", including null, means the value is returned as stored. With "1",
     * text that is not valid cipher text fails with an exception from decrypt.
     */
    public String getDecodeUserName()
    {
        return "1".equals(isCipher) ? AESCoderMain.decrypt(userName, null) : userName;
    }

    public String getDecodePwd()
    {
        return "1".equals(isCipher) ? AESCoderMain.decrypt(pwd, null) : pwd;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public String getPort()
    {
        return port;
    }

    public void setPort(String port)
    {
        this.port = port;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getSchema()
    {
        return schema;
    }

    public void setSchema(String schema)
    {
        this.schema = schema;
    }

    @Override
    public String toString()
    {
        // pwd is left out of this text.
        return "XmlConfig [userName=" + userName + ", isCipher=" + isCipher + ", host=" + host + ", port=" + port
                + ", name=" + name + ", schema=" + schema + "]";
    }
}
