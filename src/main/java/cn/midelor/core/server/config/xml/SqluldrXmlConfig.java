/*
 * Holds settings read from an XML document whose root element is sqluldrConfig. It uses the same
 * JAXB binding as the sqlldr settings: property names become element names, and only config and
 * the tableNames wrapper are renamed. Every option except execNum is a String, so an absent
 * element yields null, while a missing execNum yields 0. Nothing is validated or converted.
 */
package cn.midelor.core.server.config.xml;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * <pre>
 * 解析关于sqluldr2.xml配置配置文件POJO对象类
 * </pre>
 *
 * @see java.io.Serializable
 */
@XmlRootElement(name = "sqluldrConfig")
public class SqluldrXmlConfig implements Serializable
{

    /**
     * Java serialization stream version; data written under a different value fails to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = -6961464339232763845L;

    private XmlConfig xmlConfig;

    private List<String> tableNames;

    private String separate;

    private String record;

    /**
     * Kept as text, so any parsing into a number and any null check fall to the code that reads
     * it.
     */
    private String rows;

    private String batch;

    private String safe;

    private String head;

    private String charset;

    private String array;

    private String read;

    private String serial;

    private int execNum;

    /**
     * JAXB creates the object through this constructor and then fills it through the setters.
     */
    public SqluldrXmlConfig()
    {
        super();
    }

    /**
     * Assigns each argument as given; the list is not copied, so the caller and this object share
     * it.
     */
    public SqluldrXmlConfig(XmlConfig xmlConfig, List<String> tableNames, String separate, String record, String rows,
            String batch, String safe, String head, String charset, String array, String read, String serial,
            int execNum)
    {
        super();
        this.xmlConfig = xmlConfig;
        this.tableNames = tableNames;
        this.separate = separate;
        this.record = record;
        this.rows = rows;
        this.batch = batch;
        this.safe = safe;
        this.head = head;
        this.charset = charset;
        this.array = array;
        this.read = read;
        this.serial = serial;
        this.execNum = execNum;
    }

    /**
     * Mapped to <config>, not <xmlConfig>; left null when that element is missing.
     */
    @XmlElement(name = "config")
    public XmlConfig getXmlConfig()
    {
        return xmlConfig;
    }

    public void setXmlConfig(XmlConfig xmlConfig)
    {
        this.xmlConfig = xmlConfig;
    }

    /**
     * Reads <tableNames><tableName>…</tableName></tableNames>, with one entry per tableName in
     * document order.
     */
    @XmlElementWrapper(name = "tableNames")
    @XmlElement(name = "tableName")
    public List<String> getTableNames()
    {
        return tableNames;
    }

    public void setTableNames(List<String> tableNames)
    {
        this.tableNames = tableNames;
    }

    public String getSeparate()
    {
        return separate;
    }

    public void setSeparate(String separate)
    {
        this.separate = separate;
    }

    public String getRecord()
    {
        return record;
    }

    public void setRecord(String record)
    {
        this.record = record;
    }

    public String getRows()
    {
        return rows;
    }

    public void setRows(String rows)
    {
        this.rows = rows;
    }

    public String getBatch()
    {
        return batch;
    }

    public void setBatch(String batch)
    {
        this.batch = batch;
    }

    public String getSafe()
    {
        return safe;
    }

    public void setSafe(String safe)
    {
        this.safe = safe;
    }

    public String getHead()
    {
        return head;
    }

    public void setHead(String head)
    {
        this.head = head;
    }

    public String getCharset()
    {
        return charset;
    }

    public void setCharset(String charset)
    {
        this.charset = charset;
    }

    public String getArray()
    {
        return array;
    }

    public void setArray(String array)
    {
        this.array = array;
    }

    public String getRead()
    {
        return read;
    }

    public void setRead(String read)
    {
        this.read = read;
    }

    public String getSerial()
    {
        return serial;
    }

    public void setSerial(String serial)
    {
        this.serial = serial;
    }

    /**
     * The only numeric field; a document without this element leaves it at 0.
     */
    public int getExecNum()
    {
        return execNum;
    }

    public void setExecNum(int execNum)
    {
        this.execNum = execNum;
    }

    @Override
    public String toString()
    {
        // Prints every field in declaration order; null values show as the text null.
        return "SqluldrXmlConfig [xmlConfig=" + xmlConfig + ", tableNames=" + tableNames + ", separate=" + separate
                + ", record=" + record + ", rows=" + rows + ", batch=" + batch + ", safe=" + safe + ", head=" + head
                + ", charset=" + charset + ", array=" + array + ", read=" + read + ", serial=" + serial + ", execNum="
                + execNum + "]";
    }
}
