/*
 * Turns one SqlldrXmlConfig into the pieces of an Oracle sqlldr command line, and sizes a worker
 * pool from the same config. Each get...Param method returns one key=value fragment that ends in a
 * space, or an empty string when the option is off. getSqlldrString joins the fragments in a fixed
 * order and trims the last space. The control, data, log and bad paths all come from the same
 * directory and file name through getFormatPath, so they share one base path.
 */
package cn.midelor.core.server.sqlldr.impl;

import cn.midelor.core.server.config.xml.SqlldrXmlConfig;
import cn.midelor.core.server.constants.CommonEnums;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * @Description: Oracle -- sqlldr命令导入参数类
 */
public class SqlldrConfig {

  /**
   * Only source of settings for every method; the constructor sets it once and nothing replaces
   * it, so an import with other settings needs a new SqlldrConfig.
   */
  private SqlldrXmlConfig sqlldrXmlConfig;

  public SqlldrConfig(SqlldrXmlConfig sqlldrXmlConfig) {

    this.sqlldrXmlConfig = sqlldrXmlConfig;

  }

  /***
   * 
   * @Description: 获取是否判断文件
   */
  public boolean getIsCheckFile() {
    return sqlldrXmlConfig.isCheck();
  }

  /***
   * 
   * @Description: 获取线程池
   */
  public ExecutorService getThreadInstance() {
    // Counts of zero or below fall back to one worker: execNum 0 or -2 gives a pool of 1, and
    // execNum 4 gives 4. Each call builds a new pool, which the caller must shut down.
    int threadExec = (sqlldrXmlConfig.getExecNum() <= 0) ? 1 : sqlldrXmlConfig.getExecNum();
    return Executors.newFixedThreadPool(threadExec);
  }

  /***
   * 
   * @Description: 获取导入数据连接串
   */
  public String getUserIdParam() {

    // Produces userid=U/P@H:PORT/N plus a trailing space, from the decoded user name and password,
    // with no quoting around the value.
    StringBuffer userIdParam = new StringBuffer("userid=");

    userIdParam.append(sqlldrXmlConfig.getXmlConfig().getDecodeUserName()).append("/");

    // 密码
    userIdParam.append(sqlldrXmlConfig.getXmlConfig().getDecodePwd()).append("@");

    // 主机
    userIdParam.append(sqlldrXmlConfig.getXmlConfig().getHost()).append(":");

    // 端口号
    userIdParam.append(sqlldrXmlConfig.getXmlConfig().getPort()).append("/");

    // $instance名
    userIdParam.append(sqlldrXmlConfig.getXmlConfig().getName()).append(" ");

    return userIdParam.toString();
  }

  /***
   * 
   * @Description: oracle 跳过行数
   */
  public String getSkipParam() {
    // A skip of 0 leaves the option out entirely; any other value, such as 3, gives "skip=3 ".
    if (0 == sqlldrXmlConfig.getSkip()) {
      return "";
    }
    StringBuffer skipParam = new StringBuffer();
    skipParam.append("skip=").append(sqlldrXmlConfig.getSkip()).append(" ");
    return skipParam.toString();
  }

  /***
   * 
   * @Description: 获取控制文件参数
   */
  public String getCtlFileParam(String path) {
    return getCtlFileParam(path, null);
  }

  /***
   * 
   * @Description: 获取控制文件参数
   */
  public String getCtlFileParam(String filePath, String fileName) {
    StringBuffer ctlParam = new StringBuffer();
    ctlParam.append("control=").append(getFormatPath(filePath, fileName)).append(" ");
    return ctlParam.toString();
  }

  /***
   * 
   * @Description: 获取导入数据文件参数
   */
  public String getDataFileParam(String filePath, String fileName) {
    StringBuffer dataParam = new StringBuffer();
    // String.replace swaps every occurrence of the CTL file-type value for the TXT value across
    // the whole path, directory included, so the data file is expected beside the control file
    // under the same base name.
    String dataPath = getFormatPath(filePath, fileName).replace(CommonEnums.FileTypeEnum.CTL.getValue(), CommonEnums.FileTypeEnum.TXT.getValue());
    dataParam.append("data=").append(dataPath).append(" ");
    return dataParam.toString();
  }

  /***
   * 
   * @Description: 获取导入信息记录参数
   */
  public String getLogParam(String path) {
    return getLogParam(path, null);
  }

  /***
   * 
   * @Description: 获取导入信息记录参数
   */
  public String getLogParam(String filePath, String fileName) {
    StringBuffer logParam = new StringBuffer();
    // The suffix is appended, not substituted: directory /tmp/u with file a.ctl gives
    // log=/tmp/u/a.ctl.log.
    logParam.append("log=").append(getFormatPath(filePath, fileName)).append(".log ");
    return logParam.toString();
  }

  /***
   * 
   * @Description: 获取导入错误文件参数
   */
  public String getBadLogParam(String path) {
    return getBadLogParam(path, null);
  }

  /***
   * 
   * @Description: 获取导入错误文件参数
   */
  public String getBadLogParam(String filePath, String fileName) {
    StringBuffer badLogParam = new StringBuffer();
    badLogParam.append("bad=").append(getFormatPath(filePath, fileName)).append(".bad ");
    return badLogParam.toString();
  }

  /**
   * Joins directory and file name into one forward-slash path. Input that cannot form a single
   * command argument throws a RuntimeException, and both checks use the same message.
   */
  private String getFormatPath(String filePath, String fileName) {
    // 将路径中的\统一转换为/
    filePath = FilenameUtils.separatorsToUnix(filePath);
    // separatorsToUnix returns null for a null directory, so null, empty and all-blank directories
    // all fail here.
    if (StringUtils.isBlank(filePath)) {
      throw new RuntimeException("\u51fa\u73b0\u5f02\u5e38\uff0c\u53c2\u6570\u4e0d\u5408\u6cd5\uff0c\u8bf7\u68c0\u67e5\uff01\uff01\uff01");
    }

    String path = null;

    // A blank or null file name means the directory argument is already the full path:
    // C:\work\a.ctl with no name gives C:/work/a.ctl.
    if (StringUtils.isBlank(fileName)) {
      path = filePath;
    } else {
      // 文件名作为单个命令参数，不能包含空白字符
      if (!fileName.equals(StringUtils.deleteWhitespace(fileName))) {
        throw new RuntimeException("\u51fa\u73b0\u5f02\u5e38\uff0c\u53c2\u6570\u4e0d\u5408\u6cd5\uff0c\u8bf7\u68c0\u67e5\uff01\uff01\uff01");
      }
      // 拼接目录与文件名，目录末尾没有/时补上
      path = filePath.endsWith("/") ? filePath + fileName : filePath + "/" + fileName;
    }
    return path;
  }

  /***
   * 
   * @Description: 获取其他参数
   */
  public String getOptionParam() {

    StringBuffer optionParam = new StringBuffer();

    // 导入模式
    if (StringUtils.isNotBlank(sqlldrXmlConfig.getDirect())) {
      optionParam.append("direct=").append(sqlldrXmlConfig.getDirect()).append(" ");
    }

    // 是否开启并行
    if (sqlldrXmlConfig.isParallel()) {
      // skip_index_maintenance is written only together with parallel, so it is dropped whenever
      // parallel is false.
      optionParam.append("parallel=").append(sqlldrXmlConfig.isParallel()).append(" ");

      // 是否跳过索引
      optionParam.append("skip_index_maintenance=").append(sqlldrXmlConfig.isSkipIndexMaintenance()).append(" ");
    }

    // 缓冲区尺寸
    if (StringUtils.isNotBlank(sqlldrXmlConfig.getReadsize())) {
      optionParam.append("readsize=").append(sqlldrXmlConfig.getReadsize()).append(" ");
    }

    // 缓冲区尺寸
    if (StringUtils.isNotBlank(sqlldrXmlConfig.getBindsize())) {
      optionParam.append("bindsize=").append(sqlldrXmlConfig.getBindsize()).append(" ");
    }

    // 传送数据流的尺寸
    if (StringUtils.isNotBlank(sqlldrXmlConfig.getStreamsize())) {
      optionParam.append("streamsize=").append(sqlldrXmlConfig.getStreamsize()).append(" ");
    }

    // 使用高速缓存
    if (StringUtils.isNotBlank(sqlldrXmlConfig.getDateCache())) {
      optionParam.append("date_cache=").append(sqlldrXmlConfig.getDateCache()).append(" ");
    }
    return optionParam.toString();
  }

  /***
   * 
   * @Description: 获取执行sqlldr命令的字符串
   */
  public String getSqlldrString(String filePath, String fileName) {

    // The order is fixed: credentials, optional skip, control, data, log, bad, then the optional
    // flags. With skip 0 and no options the result ends at the bad=... fragment.
    StringBuffer cmdStr = new StringBuffer();
    cmdStr.append("sqlldr ");
    cmdStr.append(getUserIdParam());
    cmdStr.append(getSkipParam());
    cmdStr.append(getCtlFileParam(filePath, fileName));
    cmdStr.append(getDataFileParam(filePath, fileName));
    cmdStr.append(getLogParam(filePath, fileName));
    cmdStr.append(getBadLogParam(filePath, fileName));
    cmdStr.append(getOptionParam());
    return cmdStr.toString().trim();
  }
}
