/*
 * Holds sqluldr2 export settings from config/sqluldr-config.properties and turns them into one
 * command line per table. getSqluldrMap walks tableNames and calls getSqluldrString for each
 * table. getSqluldrString appends the user, query, field, record, file, rows, batch, table/control
 * and option fragments in that order. Every fragment ends in a space, and connection, query, file
 * and control values are wrapped in double quotes. The platform separator is appended to the
 * directory once, in getSqluldrString, before it reaches the file and control builders.
 */
package cn.midelor.core.server.config.prop;

import cn.midelor.core.server.util.security.AESCoderMain;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;
import org.springframework.stereotype.Component;

/**
 * 读取sqluldr配置文件
 */
@Component
@PropertySources({
		// ignoreResourceNotFound lets the context start even when this properties file is absent
		// from the classpath.
		@PropertySource(value = "classpath:config/sqluldr-config.properties", ignoreResourceNotFound = true)})
public class SqluldrPropConfig implements PropConfig {
	@Value(value="${sqluldr.userName}")
	private String userName;

	@Value(value="${sqluldr.pwd}")
	private String pwd;

	@Value(value="${sqluldr.isCipher}")
	private String isCipher;
	
	/**
	 * 数据库IP地址
	 */
	@Value(value="${sqluldr.ip}")
	private String ip;

	/**
	 * 数据库端口
	 */
	@Value(value="${sqluldr.port}")
	private String port;

	/**
	 * oracle数据库服务名,非实例名
	 */
	@Value(value="${sqluldr.service}")
	private String service;

	/**
	 * oracle数据库schema
	 */
	@Value(value="${sqluldr.schema}")
	private String schema;
	
	// SpEL splits the raw property on commas without trimming, so "A, B" keeps a leading space on
	// " B", and that space ends up inside the query and file names.
	@Value("#{'${sqluldr.tableNames}'.split(',')}")
	private List<String> tableNames;

	@Value(value="${sqluldr.separate}")
	private String separate;
	
	// getRecordParam appends record as-is, with no blank check, unlike the option fields. rows and
	// batch are handled the same way.
	@Value(value="${sqluldr.record}")
	private String record;
	
	@Value(value="${sqluldr.rows}")
	private String rows;
	
	@Value(value="${sqluldr.batch}")
	private String batch;
	
	@Value(value="${sqluldr.safe}")
	private String safe;
	
	@Value(value="${sqluldr.head}")
	private String head;
	
	@Value(value="${sqluldr.charset}")
	private String charset;
	
	@Value(value="${sqluldr.array}")
	private String array;
	
	@Value(value="${sqluldr.read}")
	private String read;
	
	@Value(value="${sqluldr.serial}")
	private String serial;
	
	/**
	 * 允许(POOL)语句执行的线程实例总数。
	 */
	@Value(value="${sqluldr.execNum}")
	private Integer execNum;

	public String getUserName() {
		return userName;
	}

	public String getPwd() {
		return pwd;
	}
	
	public String getDecodeUserName() {
		// Decryption through AESCoderMain happens only when isCipher is exactly "1". isCipher must
		// be non-null, because equals is called on it.
		return isCipher.equals("1")? AESCoderMain.decrypt(userName, null) : userName;
	}

	public String getDecodePwd() {
		return isCipher.equals("1")? AESCoderMain.decrypt(pwd, null) : pwd;
	}

	public String getIsCipher() {
		return isCipher;
	}

	public String getIp() {
		return ip;
	}

	public String getPort() {
		return port;
	}

	public String getService() {
		return service;
	}
	
	public String getSchema() {
		return schema;
	}
	
	public List<String> getTableNames() {
		return tableNames;
	}

	public String getSeparate() {
		return separate;
	}

	public ExecutorService getThreadInstance() {
		// A null, zero or negative execNum falls back to one thread. Each call creates a new fixed
		// pool that the caller must shut down.
		int threadExec = (null != execNum && execNum.intValue() > 0) ? execNum.intValue() : 1;
		return Executors.newFixedThreadPool( threadExec );
	}
	
	public String getUserParam(){
		// Produces user="u/p@host:1521/svc" with the whole connection string quoted, using the
		// decrypted credentials.
		StringBuffer userParam = new StringBuffer("user=\"");
		userParam.append(getDecodeUserName()).append("/");
		userParam.append(getDecodePwd()).append("@");
		userParam.append(getIp()).append(":");
		userParam.append(getPort()).append("/");
		userParam.append(getService()).append("\" ");
		return userParam.toString();
	}
	
	public String getQueryParam(String tableName){
		// The local schema shadows the field. It is trimmed and, when non-blank, gets a dot:
		// schema " HR " with table EMP gives query="select t.* from HR.EMP t". A blank schema
		// leaves the bare table name.
		String schema = StringUtils.isBlank(StringUtils.trim(getSchema())) ? "" : (StringUtils.trim(getSchema()) + ".");
		
		StringBuffer queryParam = new StringBuffer("query=\"");
		queryParam.append("select t.* from ").append(schema).append(tableName);
		queryParam.append(" t\" ");

		return queryParam.toString();
	}
	
	public String getFieldParam(){
		StringBuffer fieldParam = new StringBuffer("field=\"");
		// The separator is quoted exactly as configured, so a separate value of "|" gives
		// field="|".
		fieldParam.append(getSeparate()).append("\" ");
		return fieldParam.toString();
	}
	
	public String getRecordParam(){
		StringBuffer recordParam = new StringBuffer();
		recordParam.append("record=").append(this.record).append(" ");
		return recordParam.toString();
	}
	
	public String getFileParam(String directory, String tableName){
		StringBuffer fileParam = new StringBuffer("file=\"");
		// No separator is inserted here, so directory must already end with one; getSqluldrString
		// supplies it. Directory "/out/" with table EMP gives file="/out/EMP-%b.txt".
		fileParam.append(directory).append(tableName);
		fileParam.append("-%b.txt\" ");
		return fileParam.toString();
	}
	
	public String getRowsParam(){
		StringBuffer rowsParam = new StringBuffer();
		rowsParam.append("rows=").append(this.rows).append(" ");
		return rowsParam.toString();
	}
	
	public String getBatchParam(){
		StringBuffer batchParam = new StringBuffer();
		batchParam.append("batch=").append(this.batch).append(" ");
		return batchParam.toString();
	}
	
	public String getCtlFile(String directory, String tableName){
		StringBuffer ctlParam = new StringBuffer();
		// Emits both table= and control=, with the control file named after the table in the same
		// directory, e.g. control="/out/EMP.ctl".
		ctlParam.append("table=\"").append(tableName).append("\" ");
		ctlParam.append("control=\"").append(directory).append(tableName).append(".ctl\" ");
		return ctlParam.toString();
	}
	
	public String getOptionParam(){
		StringBuffer optionParam = new StringBuffer();
		
		// Each option is added only when non-blank, in the fixed order safe, head, charset, array,
		// read, serial.
		if(StringUtils.isNotBlank(safe)){
			optionParam.append("safe=").append(safe).append(" ");
		}
		
		if(StringUtils.isNotBlank(head)){
			optionParam.append("head=").append(head).append(" ");
		}
		
		if(StringUtils.isNotBlank(charset)){
			optionParam.append("charset=").append(charset).append(" ");
		}
		
		if(StringUtils.isNotBlank(array)){
			optionParam.append("array=").append(array).append(" ");
		}
		
		if(StringUtils.isNotBlank(read)){
			optionParam.append("read=").append(read).append(" ");
		}
		
		if(StringUtils.isNotBlank(serial)){
			optionParam.append("serial=").append(serial).append(" ");
		}
		return optionParam.toString();
	}
	
	public Map<String, String> getSqluldrMap(String directory){
		// tableNames must be non-null, and the map's capacity follows its size. A table listed
		// twice yields a single entry, because the second put replaces the first with an identical
		// command.
		Map<String, String> result = new HashMap<String, String>(tableNames.size());
		for(String tableName : tableNames){
			String value = getSqluldrString(directory, tableName);
			result.put(tableName, value);
		}
		return result;
	}

	public String getSqluldrString(String directory, String tableName) {
		StringBuffer cmdStr = new StringBuffer("sqluldr2 ");
		cmdStr.append(this.getUserParam());
		cmdStr.append(this.getQueryParam(tableName));
		cmdStr.append(this.getFieldParam());
		cmdStr.append(this.getRecordParam());
		// File.separator is always appended, so a directory already ending in a separator is
		// doubled: "/out/" becomes "/out//EMP-%b.txt". The control path gets the same prefix.
		cmdStr.append(this.getFileParam(directory + File.separator, tableName));
		cmdStr.append(this.getRowsParam());
		cmdStr.append(this.getBatchParam());
		cmdStr.append(this.getCtlFile(directory + File.separator, tableName));
		cmdStr.append(this.getOptionParam());
		
		return cmdStr.toString();
	}
}
