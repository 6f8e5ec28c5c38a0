/*
 * Prepares delimited data files and sqlldr control files for loading. parseFile rewrites a UTF-8
 * data file in place, joining physical lines into one record whenever their separator count falls
 * short of the header's count. ctlFile copies a source control file, chosen from the data file
 * name, and replaces its OPTIONS, INFILE and FIELDS lines. filterList sorts file names into data
 * files and control files. setValueList must name the source control files before ctlFile runs,
 * because readSourceCtlFile reads only those. As a singleton component, the instance and its
 * valueList are shared by every caller.
 */
package cn.midelor.core.server.sqlldr.impl;

import cn.midelor.core.server.config.prop.SqlldrPropConfig;
import cn.midelor.core.server.constants.CommonEnums;
import cn.midelor.core.server.util.FileHelper;
import cn.midelor.core.server.vo.Either;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * <pre>
 * sqlldr 特殊字符，特殊处理
 * 
 * <b>Description:</b><br> 
 * 合并数据中被换行符拆开的行，并根据源CTL文件生成新的CTL文件
 * </pre>
 *
 */
@Component
public class FileParseHelper
{
    protected final transient Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Its separator drives both the record-joining counts in parseFile and the FIELDS TERMINATED
     * BY clause that ctlFile writes, so data files and generated control files use the same
     * separator.
     */
    @Autowired
    private SqlldrPropConfig sqlldrPropConfig;

    /**
     * Names of the source control files, resolved against the directory passed to
     * readSourceCtlFile; while it is null, that method returns an empty map.
     */
    private List<String> valueList = null;

    /**
     * Returns the data file's path after rewriting it, or null when the file is missing, the
     * header has no separator, or any step fails.
     */
    public String parseFile(String filePath, String fileName)
    {

        File file = new File(filePath, fileName);
        // 判断文件是否存在
        if (null != file && file.isFile() && file.exists())
        {
            String fields = "";
            int count = 0;
            // Built by concatenation, so filePath must end with a path separator for the temp file
            // to sit beside the data file. A leftover temp file is overwritten.
            File tmpFile = new File(filePath + fileName + ".tmp");
            List<String> lines = new ArrayList<String>();

            FileInputStream inputStream = null;
            InputStreamReader inputStreamReader = null;

            BufferedReader reader = null;
            try
            {
                inputStream = new FileInputStream(file);
                inputStreamReader = new InputStreamReader(inputStream, CommonEnums.CharSetEnum.UTF8.getValue());
                reader = new BufferedReader(inputStreamReader);
                String tempString = null;
                String line = "";
                int currentDivCount = 0;
                int tmpCount = 0;
                // 第一行是 字段名称[将字段名称与分割列数，存储起来]
                if ((tempString = reader.readLine()) != null)
                {
                    fields = tempString;
                }
                // The header's separator count is the target for every record. An empty file, or a
                // header without the separator, gives 0, and the method stops before writing
                // anything.
                count = divCount(fields, sqlldrPropConfig.getSeparate());
                if (count == 0)
                {
                    logger.error("该文件：{},解析异常，不能正常解析获取数据库字段Filed",
                            file.getAbsolutePath());
                    return null;
                }
                lines.add(fields + CommonEnums.SeparatorEnum.SYS_SEPARATOR.getValue());
                logger.info("分析文件：获取数据库字段Filed：{}",
                        fields);
                // 之后的行是 字段数据[将分割列数与字段名称的列数，对比判断]
                while ((tempString = reader.readLine()) != null)
                {
                    // Counts add up across fragments until the running total reaches the header's
                    // count. A pending fragment that this line would push past it stays a line of
                    // its own, and a line at or past the count on its own is kept as it is.
                    currentDivCount = divCount(tempString, sqlldrPropConfig.getSeparate());
                    // Example with separator | and header a|b|c (count 2): 1|x counts 1 and waits;
                    // y|z adds 1 and reaches 2, so 1|xy|z is written as one line. If 2|p|q (count
                    // 2) came instead, 1 + 2 would exceed 2, so 1|x is written alone and 2|p|q
                    // follows on its own line.
                    if (!line.isEmpty() && currentDivCount + tmpCount > count)
                    {
                        lines.add(line + CommonEnums.SeparatorEnum.SYS_SEPARATOR.getValue());
                        line = "";
                        tmpCount = 0;
                    }
                    currentDivCount += tmpCount;
                    if (count <= currentDivCount)
                    {
                        line += tempString + CommonEnums.SeparatorEnum.SYS_SEPARATOR.getValue();
                        lines.add(line);
                        line = "";
                        tmpCount = 0;
                    }
                    else
                    {
                        tmpCount = currentDivCount;
                        // 去掉换行符，与下一行拼接
                        tempString = tempString.replace(CommonEnums.SeparatorEnum.SYS_SEPARATOR.getValue(), "");
                        // Fragments are joined with nothing between them, so a line break inside a
                        // field disappears rather than becoming a space.
                        line += tempString;
                    }
                }
                // 文件末尾未拼接完整的片段也保留
                if (!line.isEmpty())
                {
                    lines.add(line);
                }
                // 将列表中的数据写入到文件中去
                writeDataToFile(lines, tmpFile);
                // 将解析文件的内容，拷贝到原来的文件中去
                FileUtils.copyFile(tmpFile, file, true);
                // 删除临时文件
                if (tmpFile.exists())
                {
                    tmpFile.delete();
                }
            }
            catch (Exception e)
            {
                // Any read, write or copy failure ends here: the error is logged, null is
                // returned, and the temp file is not removed on this path.
                logger.error("", e);
                return null;
            }
            finally
            {
                IOUtils.closeQuietly(reader);
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(inputStreamReader);
            }
            logger.info("对每一行数据中的‘换行符’进行过滤成功！");
            return file.getPath();

        }
        logger.error("需要解析的文件不存在!");
        return null;
    }

    /**
     * Example: for data file EMP-001.txt, the generated file is EMP-001.ctl beside it and the
     * source is EMP.ctl, which must be among the names given to setValueList. A name with no
     * hyphen keeps its whole name, so EMP.txt looks for EMP.txt.ctl. Returns only the generated
     * file's name and throws when the data file is missing.
     */
    public String ctlFile(String path, String fileName) throws Exception
    {
        File file = new File(path, fileName);
        // 获取file的路径
        if (null != file && file.isFile() && file.exists())
        {
            String filePath = file.getPath();
            // Keeps the file name up to its first dot, beside the data file.
            String[] tmpPathArray = fileName.split("\\.");
            if (null != tmpPathArray && tmpPathArray.length > 0)
            {
                String ctlFilePath = new File(file.getParentFile(),
                        tmpPathArray[0] + CommonEnums.FileTypeEnum.CTL.getValue()).getPath();
                //源CTL文件名
                String sourceCtlFileName = fileName.split("\\-")[0] + CommonEnums.FileTypeEnum.CTL.getValue();
                // 读取源CTL文件的所有lines
                List<String> sourceCtlLines = this.readSourceCtlFile(path).get(sourceCtlFileName);
                // 循环遍历出的sourceCtlLines的值是否需要改变
                int size = sourceCtlLines.size();
                String line = null;
                for (int i = 0; i < size; i++)
                {
                    line = sourceCtlLines.get(i);
                    //解析后的文件
                    StringBuffer tmp = null;
                    // The checks run in this order and each line gets at most one edit, so a line
                    // holding both OPTIONS and INFILE is just blanked; matching is case-sensitive.
                    if (line.contains("OPTIONS"))
                    {
                        // The OPTIONS line is emptied rather than removed, so it still appears in
                        // the output as a blank line.
                        sourceCtlLines.set(i, "");
                    }
                    else if (line.contains("INFILE"))
                    {
                        tmp = new StringBuffer();
                        //设置字符集与数据文件路径
                        tmp.append("CHARACTERSET AL32UTF8").append(CommonEnums.SeparatorEnum.SYS_SEPARATOR.getValue());
                        // Backslashes become forward slashes. The path is built from the caller's
                        // directory and name, so it is relative if they were.
                        filePath = FilenameUtils.separatorsToUnix(filePath);
                        tmp.append("INFILE '").append(filePath)
                                .append("'").append(CommonEnums.SeparatorEnum.SYS_SEPARATOR.getValue());
                        line = tmp.toString();
                        sourceCtlLines.set(i, line);
                    }
                    else if (line.contains("FIELDS"))
                    {
                        tmp = new StringBuffer();
                        // The whole FIELDS line is replaced, so any other text on it is dropped;
                        // the separator is inserted verbatim between single quotes.
                        tmp.append("APPEND").append(CommonEnums.SeparatorEnum.SYS_SEPARATOR.getValue());
                        tmp.append("FIELDS TERMINATED BY '")
                                .append(sqlldrPropConfig.getSeparate())
                                .append("'").append(CommonEnums.SeparatorEnum.SYS_SEPARATOR.getValue());
                        //末尾缺失的列按NULL插入表中
                        tmp.append("TRAILING NULLCOLS").append(CommonEnums.SeparatorEnum.SYS_SEPARATOR.getValue());
                        line = tmp.toString();
                        sourceCtlLines.set(i, line);
                    }
                    else if (line.contains("CHAR"))
                    {
                    }
                }
                // 将修改后的list写入到target.ctl文件中去
                this.writeDataToFile(sourceCtlLines, new File(ctlFilePath));
                // 返回target.ctl文件名
                return new File(ctlFilePath).getName();
            }
            else
            {
                throw new RuntimeException("生成CTL文件异常，解析文件不存在！！！");
            }
        }
        else
        {
            throw new RuntimeException("生成CTL文件异常，解析文件不存在！！！");
        }
    }

    /**
     * Reads every listed control file on each call and keys the lines by bare file name, so two
     * entries with the same name in different subdirectories keep only the later one's lines.
     */
    public Map<String, List<String>> readSourceCtlFile(String path) throws Exception
    {
        if (CollectionUtils.isEmpty(valueList))
        {
            return Collections.emptyMap();
        }

        Map<String, List<String>> result = new HashMap<String, List<String>>(valueList.size());
        for (String fileName : valueList)
        {
            File file = new File(path, fileName);
            List<String> lines = FileHelper.readLines(file, 10000);
            result.put(file.getName(), lines);
        }
        logger.info("获取CTL源文件：{}个，分别是：{}", valueList.size(), result.keySet().toString());
        return result;
    }

    /**
     * Returns how many characters the separator occurrences take up, which equals the number of
     * occurrences only for a one-character separator: with || in a||b||c the result is 4, not 2.
     * Header and data lines are measured the same way, so the comparisons in parseFile stay
     * consistent.
     */
    private int divCount(String value, String div)
    {
        char[] oldChar = value.toCharArray();
        String newValue = value.replace(div, "");
        char[] newChar = newValue.toCharArray();
        return oldChar.length - newChar.length;
    }

    /**
     * Puts .txt and .dat names in the left list and .ctl names in the right, keeping input order;
     * any other name, including one with an upper-case extension, goes in neither.
     */
    public Either<List<String>, List<String>> filterList(List<String> list)
    {
        Either<List<String>, List<String>> either = new Either<List<String>, List<String>>();
        List<String> left = new ArrayList<>();
        List<String> right = new ArrayList<>();
        for (String fileName : list)
        {
            if (fileName.endsWith(CommonEnums.FileTypeEnum.TXT.getValue())
                    || fileName.endsWith(CommonEnums.FileTypeEnum.DAT.getValue()))
            {
                left.add(fileName);
            }
            else if (fileName.endsWith(CommonEnums.FileTypeEnum.CTL.getValue()))
            {
                right.add(fileName);
            }
        }
        either.setLeft(left);
        either.setRight(right);

        return either;
    }

    /**
     * Replaces any existing content. Every line except the last ends with the system line
     * separator; the last has all of them removed. Write errors are logged and rethrown.
     */
    private void writeDataToFile(List<String> lines, File file) throws IOException
    {
        BufferedWriter bufferedWriter = null;
        OutputStreamWriter outputStreamWriter = null;
        try
        {
            outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file, false),
                    CommonEnums.CharSetEnum.UTF8.getValue());
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            String line = null;
            int size = lines.size();
            for (int i = 0; i < size; i++)
            {
                line = lines.get(i);
                if (i == size - 1)
                {
                    line = line.replace(CommonEnums.SeparatorEnum.SYS_SEPARATOR.getValue(), "");
                }
                else
                {
                    // Lines that already end with the separator, as parseFile's do, do not get a
                    // second one.
                    line = line.endsWith(CommonEnums.SeparatorEnum.SYS_SEPARATOR.getValue()) ? line
                            : line + CommonEnums.SeparatorEnum.SYS_SEPARATOR.getValue();
                }
                bufferedWriter.write(line);
                bufferedWriter.flush();
            }
        }
        catch (Exception e)
        {
            logger.error("写入文件异常: ", e);
            throw e;
        }
        finally
        {
            IOUtils.closeQuietly(bufferedWriter);
            IOUtils.closeQuietly(outputStreamWriter);
        }
    }

    /**
     * Stores the caller's list itself; it is read on every readSourceCtlFile call and shared by
     * all users of this component.
     */
    public void setValueList(List<String> valueList)
    {
        this.valueList = valueList;
    }

}
