/*
 * Holds sqlldr settings bound from config/sqlldr-config.properties and assembles them into one
 * sqlldr command line. getSqlldrString calls the parameter builders in a fixed order: credentials,
 * skip, control, log, bad, then options. Each builder returns a fragment ending in a space, so the
 * fragments concatenate directly. Control, log and bad paths all pass through getFormatPath, so
 * they derive from the same directory and file name. getThreadInstance is separate from command
 * building and sizes a fresh pool from execNum.
 */
package cn.midelor.core.server.config.prop;

import cn.midelor.core.server.util.security.AESCoderMain;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;
import org.springframework.stereotype.Component;

/**
 * sqlldr配置
 */
@Component
@PropertySources({
		// ignoreResourceNotFound lets the context start even when this properties file is absent
		// from the classpath.
		@PropertySource(value = "classpath:config/sqlldr-config.properties", ignoreResourceNotFound = true)})
public class SqlldrPropConfig implements PropConfig {

	@Value(value="${sqlldr.userName}")
	private String userName;

	@Value(value="${sqlldr.pwd}")
	private String pwd;

	// Only the exact value "1" turns on decryption in getDecodeUserName and getDecodePwd. The
	// field must be set, because equals is called on it.
	@Value(value="${sqlldr.isCipher}")
	private String isCipher;
	
	/**
	 * 数据库IP地址
	 */
	@Value(value="${sqlldr.ip}")
	private String ip;

	/**
	 * 数据库端口
	 */
	@Value(value="${sqlldr.port}")
	private String port;

	/**
	 * oracle数据库服务名,非实例名
	 */
	@Value(value="${sqlldr.service}")
	private String service;

	/**
	 * oracle数据库schema
	 */
	@Value(value="${sqlldr.schema}")
	private String schema;
	
	// SpEL splits the raw property on commas without trimming, so "A,B" gives [A, B] but "A, B"
	// keeps a leading space on " B".
	@Value("#{'${sqlldr.tableNames}'.split(',')}")
	private List<String> tableNames;

	@Value(value="${sqlldr.separate}")
	private String separate;
	
	// When left null, getSkipParam returns an empty string and skip is left off the command.
	@Value(value="${sqlldr.skip}")
	private Integer skip;
	
	/**
	 * 块大小（读缓冲区)
	 */
	@Value(value="${sqlldr.readsize}")
	private String readSize;
	
	@Value(value="${sqlldr.streamsize}")
	private String streamSize;
	
	@Value(value="${sqlldr.date_cache}")
	private String dateCache;
	
	@Value(value="${sqlldr.columnarrayrows}")
	private String columnarrayrows;
	
	@Value(value="${sqlldr.bindsize}")
	private String bindSize;
	
	@Value(value="${sqlldr.direct}")
	private String direct;
	
	/**
	 * 允许(POOL)语句执行的线程实例总数。
	 */
	@Value(value="${sqlldr.execNum}")
	private Integer execNum;
	
	@Value(value="${sqlldr.parallel}")
	private String parallel;

	public String getUserName() {
		return userName;
	}

	public String getPwd() {
		return pwd;
	}
	
	public String getDecodeUserName() {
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
		// A null, zero or negative execNum falls back to one thread: execNum=4 gives four threads,
		// execNum=0 gives one. Each call builds a new pool, so the caller must shut it down.
		int threadExec = (null != execNum && execNum.intValue() > 0) ? execNum.intValue() : 1;
		return Executors.newFixedThreadPool( threadExec );
	}
	
	public String getUserIdParam(){
		// Builds userid=u/p@host:1521/svc followed by a space, using the decrypted credentials.
		StringBuffer userIdParam = new StringBuffer("userid=");
		userIdParam.append(getDecodeUserName()).append("/");
		userIdParam.append(getDecodePwd()).append("@");
		userIdParam.append(getIp()).append(":");
		userIdParam.append(getPort()).append("/");
		userIdParam.append(getService()).append(" ");
		return userIdParam.toString();
	}
	
	public String getSkipParam(){
		if(null == skip){
			return "";
		}
		
		StringBuffer skipParam = new StringBuffer();
		skipParam.append("skip=").append(skip).append(" ");
		return skipParam.toString();
	}
	
	public String getCtlFileParam(String path){
		// With no file name, the path alone is taken as the full control file path.
		return getCtlFileParam(path, null);
	}
	
	public String getCtlFileParam(String filePath, String fileName){
		StringBuffer ctlParam = new StringBuffer();
		ctlParam.append("control=").append(getFormatPath(filePath, fileName)).append(" ");
		return ctlParam.toString();
	}
	
	public String getLogParam(String path){
		return getLogParam(path, null);
	}
	
	public String getLogParam(String filePath, String fileName){
		StringBuffer logParam = new StringBuffer();
		// The suffix goes after the full joined path, so directory "/d" with file "t1.ctl" gives
		// log=/d/t1.ctl.log; getBadLogParam does the same with .bad.
		logParam.append("log=").append(getFormatPath(filePath, fileName)).append(".log ");
		return logParam.toString();
	}
	
	public String getBadLogParam(String path){
		return getBadLogParam(path, null);
	}
	
	public String getBadLogParam(String filePath, String fileName){
		StringBuffer badLogParam = new StringBuffer();
		badLogParam.append("bad=").append(getFormatPath(filePath, fileName)).append(".bad ");
		return badLogParam.toString();
	}
	
	/**
	 * 获取格式化后的全路径。
	 * @param filePath
	 * @param fileName
	 * @return
	 */
	private String getFormatPath(String filePath, String fileName){
		// Backslashes become forward slashes before the checks. For example, "C:\data\" ends with
		// "/", so joining "t1.ctl" gives "C:/data/t1.ctl" with no doubled slash.
		filePath = FilenameUtils.separatorsToUnix(filePath);
		
		// A null or blank directory throws a RuntimeException. A blank file name is not an error:
		// it makes the directory serve as the whole path.
		if(StringUtils.isBlank(filePath)){
			throw new RuntimeException("出现异常，参数不合法，请检查！！！");
		}
		
		String path = null;
		if(StringUtils.isBlank(fileName)){
			path = filePath;
		}else{
			path = filePath.endsWith("/") ? (filePath + fileName) : (filePath + "/" + fileName);
		}
		
		return path;
	}
	
	public String getOptionParam(){
		StringBuffer optionParam = new StringBuffer();
		// Each option is appended only when non-blank, so unset settings are left off the command.
		// The order is fixed: readsize, streamsize, date_cache, columnarrayrows, bindsize, direct,
		// parallel.
		if(StringUtils.isNotBlank(readSize)){
			optionParam.append("readsize=").append(readSize).append(" ");
		}
		
		if(StringUtils.isNotBlank(streamSize)){
			optionParam.append("streamsize=").append(streamSize).append(" ");
		}
		
		if(StringUtils.isNotBlank(dateCache)){
			optionParam.append("date_cache=").append(dateCache).append(" ");
		}
		
		if(StringUtils.isNotBlank(columnarrayrows)){
			optionParam.append("columnarrayrows=").append(columnarrayrows).append(" ");
		}
		
		if(StringUtils.isNotBlank(bindSize)){
			optionParam.append("bindsize=").append(bindSize).append(" ");
		}
		
		if(StringUtils.isNotBlank(direct)){
			optionParam.append("direct=").append(direct).append(" ");
		}
		
		if(StringUtils.isNotBlank(parallel)){
			optionParam.append("parallel=").append(parallel).append(" ");
		}
		return optionParam.toString();
	}
	
	public String getSqlldrString(String filePath, String fileName){
		// Every fragment ends in a space, so the finished command does too. getSkipParam and
		// getOptionParam may contribute nothing.
		StringBuffer cmdStr = new StringBuffer("sqlldr ");
		cmdStr.append(this.getUserIdParam());
		cmdStr.append(this.getSkipParam());
		cmdStr.append(this.getCtlFileParam(filePath, fileName));
		cmdStr.append(this.getLogParam(filePath, fileName));
		cmdStr.append(this.getBadLogParam(filePath, fileName));
		cmdStr.append(this.getOptionParam());
		
		return cmdStr.toString();
	}
}
