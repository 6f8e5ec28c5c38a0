/*
 * Holds settings read from an XML document whose root element is sqlldrConfig, bound through JAXB
 * annotations on its getters. Under JAXB's default public-member access, each getter and setter
 * pair becomes a child element named after its bean property, so getReadsize maps to <readsize>.
 * Only config and the tableNames wrapper are renamed explicitly. The class only stores values:
 * nothing is checked or converted, and the constructor and setters keep the references they are
 * given.
 */
package cn.midelor.core.server.config.xml;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * <pre>
 * 解析关于sqlldr.xml配置配置文件POJO对象类
 * </pre>
 *
 * @see java.io.Serializable
 */
@XmlRootElement(name = "sqlldrConfig")
public class SqlldrXmlConfig implements Serializable
{

    /**
     * Fixed stream version for Java serialization; changing it makes previously serialized
     * instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -3507158028130066993L;

    private XmlConfig xmlConfig;

    private List<String> tableNames;

    private String separate;

    private String record;

    private int skip;

    /**
     * Kept as text, like the other tuning values here, so no numeric format or range is checked
     * when the document is read.
     */
    private String readsize;

    private String streamsize;

    private String dateCache;

    private String columnarrayrows;

    private String bindsize;

    private String direct;

    private boolean isCheck;

    private boolean parallel;

    private boolean skipIndexMaintenance;

    private int execNum;

    /**
     * JAXB needs this constructor to create the object empty before filling it through the
     * setters.
     */
    public SqlldrXmlConfig()
    {
        super();
    }

    /**
     * Stores every argument as given, including the caller's list reference, so later changes to
     * that list are visible here.
     */
    public SqlldrXmlConfig(XmlConfig xmlConfig, List<String> tableNames, String separate, String record, int skip,
            String readsize, String streamsize, String dateCache, String columnarrayrows, String bindsize, String direct,
            boolean isCheck, boolean parallel, boolean skipIndexMaintenance, int execNum)
    {
        super();
        this.xmlConfig = xmlConfig;
        this.tableNames = tableNames;
        this.separate = separate;
        this.record = record;
        this.skip = skip;
        this.readsize = readsize;
        this.streamsize = streamsize;
        this.dateCache = dateCache;
        this.columnarrayrows = columnarrayrows;
        this.bindsize = bindsize;
        this.direct = direct;
        this.isCheck = isCheck;
        this.parallel = parallel;
        this.skipIndexMaintenance = skipIndexMaintenance;
        this.execNum = execNum;
    }

    /**
     * Bound to a nested <config> element rather than <xmlConfig>; the property stays null when
     * that element is absent.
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
     * Expects <tableNames><tableName>…</tableName>…</tableNames>, with one list entry per
     * tableName in document order; a missing wrapper leaves the list null.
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

    /**
     * A primitive, so a document without <skip> leaves it at 0 rather than null; execNum behaves
     * the same way, and the three boolean flags default to false.
     */
    public int getSkip()
    {
        return skip;
    }

    public void setSkip(int skip)
    {
        this.skip = skip;
    }

    public String getReadsize()
    {
        return readsize;
    }

    public void setReadsize(String readsize)
    {
        this.readsize = readsize;
    }

    public String getStreamsize()
    {
        return streamsize;
    }

    public void setStreamsize(String streamsize)
    {
        this.streamsize = streamsize;
    }

    public String getDateCache()
    {
        return dateCache;
    }

    public void setDateCache(String dateCache)
    {
        this.dateCache = dateCache;
    }

    public String getColumnarrayrows()
    {
        return columnarrayrows;
    }

    public void setColumnarrayrows(String columnarrayrows)
    {
        this.columnarrayrows = columnarrayrows;
    }

    public String getBindsize()
    {
        return bindsize;
    }

    public void setBindsize(String bindsize)
    {
        this.bindsize = bindsize;
    }

    public String getDirect()
    {
        return direct;
    }

    public void setDirect(String direct)
    {
        this.direct = direct;
    }

    /**
     * The accessor pair isCheck and setCheck gives the JavaBeans property name check, so the XML
     * element is <check>, not <isCheck>.
     */
    public boolean isCheck()
    {
        return isCheck;
    }

    public void setCheck(boolean isCheck)
    {
        this.isCheck = isCheck;
    }

    public boolean isParallel()
    {
        return parallel;
    }

    public void setParallel(boolean parallel)
    {
        this.parallel = parallel;
    }

    public boolean isSkipIndexMaintenance()
    {
        return skipIndexMaintenance;
    }

    public void setSkipIndexMaintenance(boolean skipIndexMaintenance)
    {
        this.skipIndexMaintenance = skipIndexMaintenance;
    }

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
        // Lists every field, with xmlConfig and tableNames printed through their own toString;
        // null values print as the text null.
        return "SqlldrXmlConfig [xmlConfig=" + xmlConfig + ", tableNames=" + tableNames + ", separate=" + separate
                + ", record=" + record + ", skip=" + skip + ", readsize=" + readsize + ", streamsize=" + streamsize
                + ", dateCache=" + dateCache + ", columnarrayrows=" + columnarrayrows + ", bindsize=" + bindsize
                + ", direct=" + direct + ", isCheck=" + isCheck + ", parallel=" + parallel + ", skipIndexMaintenance="
                + skipIndexMaintenance + ", execNum=" + execNum + "]";
    }

}
