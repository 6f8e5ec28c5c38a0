/*
 * Builds one sqluldr2 export command per configured table from a SqluldrXmlConfig, and sizes the
 * worker pool from the same config. Each fragment method returns key=value plus a trailing space,
 * and getSqluldrString joins them in a fixed order, then trims. The data file and control file
 * paths both use the same directory with a separator added once, so each table's files land side
 * by side under its table name.
 */
package cn.midelor.core.server.sqluldr.impl;

import cn.midelor.core.server.config.xml.SqluldrXmlConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: Oracle -- sqluldr2 命令导出参数类
 */
public class SqluldrConfig {

  /**
   * Set once by the constructor and read by every method; a new export with other settings needs a
   * new instance.
   */
  private SqluldrXmlConfig sqluldrXmlConfig;

  public SqluldrConfig(SqluldrXmlConfig sqluldrXmlConfig) {

    this.sqluldrXmlConfig = sqluldrXmlConfig;

  }

  /***
   * 
   * @Description: 获取线程池
   */
  public ExecutorService getThreadInstance() {
    // Counts of zero or below give a single worker: execNum 0 gives 1 thread, and execNum 3 gives
    // 3. Each call creates a new pool for the caller to shut down.
    int threadExec = (sqluldrXmlConfig.getExecNum() <= 0) ? 1 : sqluldrXmlConfig.getExecNum();
    return Executors.newFixedThreadPool(threadExec);
  }

  /***
   * 
   * @Description: 获取数据库连接串参数
   */
  public String getUserParam() {

    // The whole credential is wrapped in double quotes: user="U/P@H:PORT/N".
    // SqluldrServiceImpl.maskPassword matches exactly this quoted form.
    StringBuffer userParam = new StringBuffer("user=\"");

    userParam.append(sqluldrXmlConfig.getXmlConfig().getDecodeUserName()).append("/");

    // 密码
    userParam.append(sqluldrXmlConfig.getXmlConfig().getDecodePwd()).append("@");

    // 主机
    userParam.append(sqluldrXmlConfig.getXmlConfig().getHost()).append(":");

    // 端口号
    userParam.append(sqluldrXmlConfig.getXmlConfig().getPort()).append("/");

    // $instance名
    userParam.append(sqluldrXmlConfig.getXmlConfig().getName()).append("\" ");

    return userParam.toString();
  }

  /**
   * 
   * @Description: 获取查询语句
   */
  public String getQueryParam(String tableName) {

    // The ternary binds after the concatenation, so a non-blank schema gets a trailing dot and a
    // blank or null one gives "". A schema of " S " and table T give query="select t.* from S.T
    // t".
    String schema =
        StringUtils.isBlank(StringUtils.trim(sqluldrXmlConfig.getXmlConfig().getSchema())) ? "" : StringUtils.trim(sqluldrXmlConfig.getXmlConfig().getSchema())
            + ".";

    StringBuffer queryParam = new StringBuffer("query=\"");
    queryParam.append("select t.* from ").append(schema).append(tableName);
    queryParam.append(" t\" ");
    return queryParam.toString();
  }

  /**
   * 
   * @Description: 获取字段分隔符参数
   */
  public String getFieldParam() {

    StringBuffer fieldParam = new StringBuffer("field=\"");
    // The field separator is quoted, while the record separator below is written bare.
    fieldParam.append(sqluldrXmlConfig.getSeparate()).append("\" ");
    return fieldParam.toString();
  }

  /**
   * 
   * @Description: 获取指定记录分隔符参数
   */
  public String getRecordParam() {
    StringBuffer recordParam = new StringBuffer();
    // record, rows and batch are always emitted, whatever the configured value, unlike the
    // optional flags further down.
    recordParam.append("record=").append(sqluldrXmlConfig.getRecord()).append(" ");
    return recordParam.toString();
  }

  /**
   * 
   * @Description: 获取导出文件路径参数
   */
  public String getFileParam(String directory, String tableName) {
    StringBuffer fileParam = new StringBuffer("file=\"");
    // The directory arrives with its separator already appended, so /d/ and T give
    // file="/d/T-%b.txt"; the %b is passed to sqluldr2 unchanged.
    fileParam.append(directory).append(tableName);
    fileParam.append("-%b.txt\" ");
    return fileParam.toString();
  }

  /**
   * 
   * @Description: 获取导出行数参数
   */
  public String getRowsParam() {
    StringBuffer rowsParam = new StringBuffer();
    rowsParam.append("rows=").append(sqluldrXmlConfig.getRows()).append(" ");
    return rowsParam.toString();
  }

  /**
   * 
   * @Description: 获取分批输出参数
   */
  public String getBatchParam() {
    StringBuffer batchParam = new StringBuffer();
    batchParam.append("batch=").append(sqluldrXmlConfig.getBatch()).append(" ");
    return batchParam.toString();
  }

  /**
   * 
   * @Description: 获取输出ctl文件
   */
  public String getCtlFile(String directory, String tableName) {
    StringBuffer ctlParam = new StringBuffer();
    ctlParam.append("table=\"").append(tableName).append("\" ");
    // The control file goes in the same directory as the data files: /d/ and T give
    // control="/d/T.ctl".
    ctlParam.append("control=\"").append(directory).append(tableName).append(".ctl\" ");
    return ctlParam.toString();
  }

  /**
   * 
   * @Description: 获取其他选择性参数
   */
  public String getOptionParam() {

    StringBuffer optionParam = new StringBuffer();

    // Each optional flag is written only when its value is non-blank, and the value is copied as
    // is.
    if (StringUtils.isNotBlank(sqluldrXmlConfig.getSafe())) {
      optionParam.append("safe=").append(sqluldrXmlConfig.getSafe()).append(" ");
    }

    // 导出文件的标题
    if (StringUtils.isNotBlank(sqluldrXmlConfig.getHead())) {
      optionParam.append("head=").append(sqluldrXmlConfig.getHead()).append(" ");
    }

    // 数据库字符集
    if (StringUtils.isNotBlank(sqluldrXmlConfig.getCharset())) {
      optionParam.append("charset=").append(sqluldrXmlConfig.getCharset()).append(" ");
    }

    // 设置多行读取时行数
    if (StringUtils.isNotBlank(sqluldrXmlConfig.getArray())) {
      optionParam.append("array=").append(sqluldrXmlConfig.getArray()).append(" ");
    }

    if (StringUtils.isNotBlank(sqluldrXmlConfig.getRead())) {
      optionParam.append("read=").append(sqluldrXmlConfig.getRead()).append(" ");
    }

    if (StringUtils.isNotBlank(sqluldrXmlConfig.getSerial())) {
      optionParam.append("serial=").append(sqluldrXmlConfig.getSerial()).append(" ");
    }
    return optionParam.toString();
  }

  /**
   * 
   * @Description: 获取每张表执行sqluldr2命令的字符串
   */
  public Map<String, String> getSqluldrMap(String directory) {

    List<String> tableNames = sqluldrXmlConfig.getTableNames();

    // Keyed by table name, so a name listed twice yields one entry. HashMap order is unspecified,
    // so tables are later started in no fixed order.
    Map<String, String> result = new HashMap<String, String>(tableNames.size());
    for (String tableName : tableNames) {
      String value = getSqluldrString(directory, tableName);
      result.put(tableName, value);
    }
    return result;
  }

  /**
   * 
   * @Description: 获取sqluldr2执行字符串
   */
  public String getSqluldrString(String directory, String tableName) {
    StringBuffer cmdStr = new StringBuffer();
    cmdStr.append("sqluldr2 ");
    cmdStr.append(getUserParam());
    cmdStr.append(getQueryParam(tableName));
    cmdStr.append(getFieldParam());
    cmdStr.append(getRecordParam());
    // The separator is added here once, and the same prefixed directory feeds both the file and
    // control fragments.
    cmdStr.append(getFileParam(directory + File.separator, tableName));
    cmdStr.append(getRowsParam());
    cmdStr.append(getBatchParam());
    cmdStr.append(getCtlFile(directory + File.separator, tableName));
    cmdStr.append(getOptionParam());
    return cmdStr.toString().trim();
  }
}
