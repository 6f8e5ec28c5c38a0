/*
 * Exports the configured Oracle tables with sqluldr2 and returns the path of a zip of the results.
 * Either startSqluldr overload replaces the shared sqluldrConfig under the object lock;
 * execSqluldr then builds one command per table, runs them on a fixed pool and waits for each. Any
 * failed or timed-out table aborts before zipping. On non-Windows systems each command is first
 * written to a shell file, and the value that writeToFile returns is what gets run.
 */
package cn.midelor.core.server.sqluldr.impl;

import cn.midelor.core.common.utils.DateHelper;
import cn.midelor.core.server.config.xml.SqluldrXmlConfig;
import cn.midelor.core.server.constants.CommonEnums;
import cn.midelor.core.server.service.AbstractBaseService;
import cn.midelor.core.server.sqluldr.SqluldrService;
import cn.midelor.core.server.util.FileHelper;
import cn.midelor.core.server.util.PlatformHelper;
import cn.midelor.core.server.util.ProcessesHelper;
import cn.midelor.core.server.vo.Either;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/***
 * 
 * @Description: 执行sqluldr2 命令类
 */
@Service
public class SqluldrServiceImpl extends AbstractBaseService implements SqluldrService {

  protected final transient Logger logger = LoggerFactory.getLogger(getClass());

  private SqluldrConfig sqluldrConfig;

  @Override
  public synchronized String startSqluldr(String directory, SqluldrXmlConfig sqluldrXmlConfig) throws Exception {
    // The config is set before the blank check; the blank case sets it again in the other
    // overload, which is allowed because the lock is reentrant.
    sqluldrConfig = new SqluldrConfig(sqluldrXmlConfig);
    if (StringUtils.isBlank(directory)) {
      return startSqluldr(sqluldrXmlConfig);
    }
    return execSqluldr(directory);
  }

  @Override
  public synchronized String startSqluldr(SqluldrXmlConfig sqluldrXmlConfig) throws Exception {
    sqluldrConfig = new SqluldrConfig(sqluldrXmlConfig);
    // Without a given directory, the output goes to a new UUID-named directory.
    String directory = FileHelper.getFileDir(UUID.randomUUID().toString());
    return execSqluldr(directory);
  }

  public String execSqluldr(String directory) throws Exception {

    // 获取每张表的执行字符串
    Map<String, String> shellMap = getShell(directory);

    List<FutureTask<Boolean>> resultList = new ArrayList<FutureTask<Boolean>>(shellMap.size());

    // 执行sqluldr2命令
    ExecutorService pool = sqluldrConfig.getThreadInstance();
    for (String shell : shellMap.values()) {
      FutureTask<Boolean> futureTask = new FutureTask<Boolean>(executeShell(shell));
      // 加入线程池执行
      pool.submit(futureTask);
      resultList.add(futureTask);
    }
    // Called once every task is submitted, so queued tasks still run but nothing new can be added.
    pool.shutdown();
    try {
      for (FutureTask<Boolean> futureTask : resultList) {
        // 有表导出失败时不压缩
        if (!futureTask.get(60, TimeUnit.MINUTES)) {
          throw new RuntimeException("sqluldr2 failed for a table, see the log; the export is not zipped");
        }
      }
    } catch (TimeoutException e) {
      logger.error("***************TimeoutException:", e);
      pool.shutdownNow();
      throw e;
    } catch (Exception e) {
      logger.error("***************Exception:", e);
      pool.shutdownNow();
      throw e;
    }

    // 压缩文件
    String destFilePath = zip(directory);
    logger.info("***************\u5bfc\u51fa\u5b8c\u6210\uff0c\u6587\u4ef6\u8def\u5f84: {}", destFilePath);
    return destFilePath;

  }

  /**
   * 
   * @Description: 获取sqluldr2执行命令
   */
  public Map<String, String> getShell(String directory) {
    Map<String, String> shells = sqluldrConfig.getSqluldrMap(directory);
    // 如果是windows就直接返回
    if (PlatformHelper.isWindowsLike()) {
      return shells;
    }

    // 如果是Linux系列，需要先写入到shell文件
    for (String tableName : shells.keySet()) {
      String shell = shells.get(tableName);
      String linuxShell = FileHelper.writeToFile(directory + tableName + ".sh", shell);
      shells.put(tableName, linuxShell);
    }
    return shells;

  }

  @Override
  public Callable<Boolean> executeShell(String shell) {

    return new Callable<Boolean>() {

      @Override
      public Boolean call() throws Exception {

        boolean isOk = true;

        Process process = null;

        InputStream input = null;
        BufferedReader reader = null;
        try {

          // 错误输出并入标准输出，一起读取，以免错误输出写满后进程阻塞
          process = new ProcessBuilder(shell.trim().split("\\s+")).redirectErrorStream(true).start();

          // 设置子进程
          setProcess(process);

          input = process.getInputStream();

          reader = new BufferedReader(new InputStreamReader(input, CommonEnums.CharSetEnum.ISO.getValue()));
          String line = null;

          // 判断是否还有下一句
          while ((line = reader.readLine()) != null) {
            String msg = new String(line.getBytes(CommonEnums.CharSetEnum.ISO.getValue()), CommonEnums.CharSetEnum.UTF8.getValue());
            // 记录输出日志
            logger.info(msg);
          }

          // 等待进程结束
          int exitCode = process.waitFor();
          // A non-zero exit is turned into an exception here so the catch below reports the table
          // as failed.
          if (exitCode == 0) {
            logger.info("\u7a0b\u5e8f\u6267\u884c\u7ed3\u675f\u5e76\u8f93\u51fa\u72b6\u6001:{}-\u6210\u529f\uff01", exitCode);
          } else {
            logger.error("\u7a0b\u5e8f\u6267\u884c\u7ed3\u675f\u5e76\u8f93\u51fa\u72b6\u6001-\u5931\u8d25:\u3010{}\u3011", exitCode);
            throw new RuntimeException("\u7a0b\u5e8f\u8fdb\u7a0b\u6267\u884csqluldr2\u547d\u4ee4\u51fa\u73b0\u5f02\u5e38\uff0c\u8bf7\u6392\u67e5\uff01");
          }
        } catch (Exception e) {
          // Every failure, including start errors and non-zero exits, becomes false instead of an
          // exception, which execSqluldr then turns into an abort.
          isOk = false;
          logger.error("ALL_BASE_DATA-\u6267\u884cexec sql:{}, \u5f02\u5e38:", maskPassword(shell), e);
        } finally {
          logger.info("\u9500\u6bc1\u5f53\u524d\u6267\u884c\u7ebf\u7a0b\uff1a{}", maskPassword(shell));
          IOUtils.closeQuietly(reader);
          IOUtils.closeQuietly(input);
          if (null != process) {
            long pid = ProcessesHelper.processId(process);
            // The process is killed by pid in every case, after its streams are closed.
            ProcessesHelper.killProcess(pid);
          }
        }
        return isOk;
      }

    };
  }

  // 日志中隐藏数据库密码
  private static String maskPassword(String shell) {
    return shell == null ? null : shell.replaceAll("(user=\"[^/\"]*/)[^\"]*@", "$1******@");
  }

  /**
   * 
   * @Description: 压缩文件
   */
  public String zip(String directory) {
    // The zip is created inside the exported directory and is named with a millisecond timestamp.
    // The directory is listed before the zip exists, so the list includes the data, control and
    // any .sh files but not the zip itself.
    String destFilePath = directory + File.separator + "ALL_BASE_DATA_" + DateHelper.getDateToStr(new Date(), "yyyyMMddHHmmssSSS") + ".zip";
    String[] fileNames = null;
    File file = new File(directory);
    if (file.isDirectory()) {
      fileNames = file.list();
    }
    List<File> files = new ArrayList<File>();
    for (String fileName : fileNames) {
      File tmpFile = new File(directory, fileName);
      files.add(tmpFile);
    }
    FileHelper.zip(destFilePath, files, CommonEnums.CharSetEnum.UTF8.getValue(), true);
    return destFilePath;
  }

  @Override
  public boolean killProcess() {
    // A pid is killed only when the base service's left flag says one is present; otherwise the
    // method returns false.
    Either<Boolean, Long> either = super.getPid();
    if (either.left) {
      return super.killProcess(either.right);
    }
    return false;
  }

}
