/*
 * File utilities shared by the import and export jobs: a work directory under the JVM temp dir,
 * packing files into a flat zip, unpacking a zip, reading a UTF-8 file line by line and writing a
 * shell script. IO failures in zip and writeToFile are rethrown unchecked, while unZip and
 * readLines declare IOException. unZip returns entry names rather than paths, so callers resolve
 * them against the same destDir they passed in.
 */
package cn.midelor.core.server.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * <pre>
 * 文件工具类：临时目录、压缩与解压、读写文件
 * </pre>
 */
public class FileHelper
{
    /**
     * 在系统临时目录下创建名为name的目录，返回以路径分隔符结尾的全路径
     */
    public static String getFileDir(String name)
    {
        File dir = new File(System.getProperty("java.io.tmpdir"), name);
        // The result of mkdirs is ignored, so the path is returned whether the directory already
        // existed, was created or could not be made.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 将zip文件解压到destDir，返回解压出的文件名（相对destDir）；overwrite为false时已存在的文件保持不变
     */
    public static List<String> unZip(File zip, String destDir, boolean overwrite) throws IOException
    {
        List<String> fileNames = new ArrayList<String>();
        // Entry names are decoded as UTF-8, to match a zip whose entries were written with that
        // charset.
        try (ZipFile zipFile = new ZipFile(zip, StandardCharsets.UTF_8))
        {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory())
                {
                    target.mkdirs();
                    continue;
                }
                // When overwrite is false, an existing file is kept, but its name is still added
                // below, so the returned list covers every file entry either way.
                if (overwrite || !target.exists())
                {
                    // Parent directories are created here because a zip need not list a directory
                    // entry before the files inside it.
                    target.getParentFile().mkdirs();
                    try (InputStream in = zipFile.getInputStream(entry))
                    {
                        Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                fileNames.add(entry.getName());
            }
        }
        return fileNames;
    }

    /**
     * 将files压缩为destFilePath，条目名按charset编码；overwrite为false时不覆盖已存在的压缩文件
     */
    public static void zip(String destFilePath, List<File> files, String charset, boolean overwrite)
    {
        File dest = new File(destFilePath);
        // The check runs before the stream opens; when overwrite is true, FileOutputStream
        // truncates the existing zip.
        if (dest.exists() && !overwrite)
        {
            throw new IllegalStateException("zip file exists: " + destFilePath);
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest), Charset.forName(charset)))
        {
            for (File file : files)
            {
                // Each entry takes only the file's bare name, so two files with the same name make
                // putNextEntry throw, and that error surfaces as UncheckedIOException.
                out.putNextEntry(new ZipEntry(file.getName()));
                Files.copy(file.toPath(), out);
                out.closeEntry();
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 按UTF-8读取文件的所有行
     */
    public static List<String> readLines(File file, int bufferSize) throws IOException
    {
        List<String> lines = new ArrayList<String>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8), bufferSize))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * 将content写入path，返回执行该文件的命令
     */
    public static String writeToFile(String path, String content)
    {
        try
        {
            FileUtils.writeStringToFile(new File(path), content, StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        // Only the command text is returned and the script is not run; because it is passed to sh,
        // it needs no execute permission.
        return "sh " + path;
    }
}
