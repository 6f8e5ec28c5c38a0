/*
 * Imports a zip of data files into Oracle. The archive is unpacked into a fresh UUID-named
 * directory, and FileParseHelper splits the entries into two lists. For each file in the left
 * list, the code can check the file, then writes a control file and runs an sqlldr command built
 * by SqlldrConfig on a fixed pool. The per-file Results come back in submission order. The shared
 * sqlldrConfig field is replaced on each synchronized execSqlldr call, and sourceFileHandle reads
 * it.
 */
package cn.midelor.core.server.sqlldr.impl;

import cn.midelor.core.server.config.xml.SqlldrXmlConfig;
import cn.midelor.core.server.constants.CommonEnums;
import cn.midelor.core.server.service.AbstractBaseService;
import cn.midelor.core.server.sqlldr.SqlldrService;
import cn.midelor.core.server.util.FileHelper;
import cn.midelor.core.server.util.ProcessesHelper;
import cn.midelor.core.server.vo.Either;
import cn.midelor.core.server.vo.Result;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SqlldrServiceImpl extends AbstractBaseService implements SqlldrService {

  protected final transient Logger logger = LoggerFactory.getLogger(getClass());

  /**
   * Must be set by execSqlldr before sourceFileHandle runs, because the pool size, the check flag
   * and every command come from it.
   */
  private SqlldrConfig sqlldrConfig;

  @Autowired
  private FileParseHelper fileParseHelper;

  @Override
  public synchronized Object execSqlldr(String zipFilePath, SqlldrXmlConfig sqlldrXmlConfig) throws Exception {
    // The method is synchronized, so one import at a time owns this field while its tasks are
    // built.
    sqlldrConfig = new SqlldrConfig(sqlldrXmlConfig);
    return sourceFileHandle(zipFilePath);
  }

  public List<Result> sourceFileHandle(String filePath) throws Exception {

    File savefile = new File(filePath);
    // 创建解压目录
    String unzipPath = FileHelper.getFileDir(UUID.randomUUID().toString());

    // 解压缩文件
    logger.info("ALL_BASE_DATA-\u57fa\u7840\u8d44\u6599\u5305\u5168\u91cf\u5bfc\u5165, \u538b\u7f29\u6587\u4ef6\u8def\u5f84\uff1a\u3010{}\u3011", filePath);
    List<String> fileNames = FileHelper.unZip(savefile, unzipPath, true);
    // 拆分文件列表
    Either<List<String>, List<String>> either = fileParseHelper.filterList(fileNames);
    // 执行任务集合
    List<FutureTask<Result>> resultList = new ArrayList<FutureTask<Result>>();
    List<Result> list = new ArrayList<Result>();
    ExecutorService pool = sqlldrConfig.getThreadInstance();
    try {
      for (String fileName : either.left) {
        // The right-hand list is passed to the helper again before each file is handled.
        fileParseHelper.setValueList(either.right);
        // The file content is checked only when the config's check flag is true.
        if (sqlldrConfig.getIsCheckFile()) {
          fileParseHelper.parseFile(unzipPath, fileName);
        }
        // 创建文件，后缀为.ctl
        String ctlFileName = fileParseHelper.ctlFile(unzipPath, fileName);

        // 获取执行字符串
        String shell = sqlldrConfig.getSqlldrString(unzipPath, ctlFileName);
        // 执行sqlldr命令
        FutureTask<Result> futureTask = new FutureTask<Result>(executeShell(shell));
        // 加入线程池执行
        pool.submit(futureTask);
        resultList.add(futureTask);
      }
    } finally {
      // shutdown runs even when building a command throws, so no new work is accepted; tasks
      // already submitted still run to the end.
      pool.shutdown();
    }
    try {
      for (FutureTask<Result> futureTask : resultList) {
        // Waits in list order, up to 60 minutes per task, so a slow early task delays collection
        // of later results that are already done.
        list.add(futureTask.get(60, TimeUnit.MINUTES));
      }
      return list;
    } catch (TimeoutException e) {
      logger.error("***************TimeoutException:", e);
      // shutdownNow interrupts the tasks still running, and the partial list is discarded by the
      // rethrow.
      pool.shutdownNow();
      throw e;
    } catch (Exception e) {
      logger.error("***************Exception:", e);
      // call() catches its own exceptions and reports them as a false Result, so this branch
      // mainly sees interruption or cancellation.
      pool.shutdownNow();
      throw e;
    }

  }

  @Override
  public Callable<Result> executeShell(String shell) {

    return new Callable<Result>() {

      @Override
      public Result call() throws Exception {

        Result result = new Result();
        result.setContent(shell);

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
            // Each line is read with the ISO charset value, turned back into bytes with that
            // charset, and decoded again with the UTF8 value.
            String msg = new String(line.getBytes(CommonEnums.CharSetEnum.ISO.getValue()), CommonEnums.CharSetEnum.UTF8.getValue());
            // 记录输出日志
            logger.info(msg);
          }

          // 等待进程结束
          int exitValue = process.waitFor();
          // 设置执行结果
          result.setResult(0 == exitValue);

          logger.info((0 == exitValue) ? "\u8fd4\u56de\u503c\uff1a{}\uff0c\u6570\u636e\u5bfc\u5165\u6210\u529f!" : "\u8fd4\u56de\u503c\uff1a{}\uff0c\u6570\u636e\u5bfc\u5165\u5931\u8d25!", exitValue);

        } catch (Exception e) {
          // A failed start, an I/O error or an interrupt is reported as a false result and is not
          // rethrown.
          result.setResult(false);
          logger.error("\u6267\u884csqlldr\u811a\u672c\u5f02\u5e38\uff1a", e);
        } finally {
          logger.info("\u9500\u6bc1\u5f53\u524d\u6267\u884c\u7ebf\u7a0b\uff1a{}", maskPassword(shell));
          IOUtils.closeQuietly(reader);
          IOUtils.closeQuietly(input);
          if (null != process) {
            // The process is killed by pid in every case, even after a normal exit, once its
            // streams are closed.
            long pid = ProcessesHelper.processId(process);
            ProcessesHelper.killProcess(pid);
          }
        }

        return result;

      }

    };

  }

  // 日志中隐藏数据库密码
  private static String maskPassword(String shell) {
    return shell == null ? null : shell.replaceAll("(userid=[^/\\s]*/)\\S*@", "$1******@");
  }

  @Override
  public boolean killProcess() {
    Either<Boolean, Long> either = super.getPid();
    // The pid is used only when the base service reports one through the left flag; otherwise
    // nothing is killed.
    if (either.left) {
      return super.killProcess(either.right);
    }
    return false;
  }

}
