/*
 * Runs export, import, process killing and hook calls end to end through a Spring context scanned
 * from cn.midelor.core, using the XML settings under example/. The sqluldr2 and sqlldr commands
 * found on the PATH keep each table as a CSV file in the ORACLE_CSV_DIR directory, and tables are
 * checked by reading those files directly. One context is shared by all tests and closed after the
 * class, so beans keep their state between tests, while each test gets a fresh temporary folder.
 */
package cn.midelor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.midelor.core.server.config.xml.SqlldrXmlConfig;
import cn.midelor.core.server.config.xml.SqluldrXmlConfig;
import cn.midelor.core.server.service.AbstractProcessService;
import cn.midelor.core.server.service.BaseService;
import cn.midelor.core.server.service.PostProcessorService;
import cn.midelor.core.server.service.PreProcessorService;
import cn.midelor.core.server.sqlldr.SqlldrService;
import cn.midelor.core.server.sqluldr.SqluldrService;
import cn.midelor.core.server.util.FileHelper;
import cn.midelor.core.server.vo.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXB;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The jobs as a caller runs them: a Spring context over cn.midelor.core, the example's XML
 * settings read with JAXB, stubs/ on the PATH and the stand-in database in ORACLE_CSV_DIR.
 */
public class JobsTest
{
    /**
     * If ORACLE_CSV_DIR is unset, new File(null) throws while the class initializes, so no test in
     * it runs.
     */
    private static final File DB = new File(System.getenv("ORACLE_CSV_DIR"));

    /**
     * Control file template: the first %s is the table name and the second is the column list.
     */
    private static final String CTL = "OPTIONS(ROWS=1)\nLOAD DATA\nINFILE 'x.txt'\nINTO TABLE %s\n"
            + "FIELDS TERMINATED BY ',' TRAILING NULLCOLS\n(\n%s\n)\n";

    private static AnnotationConfigApplicationContext context;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start()
    {
        DB.mkdirs();
        context = new AnnotationConfigApplicationContext("cn.midelor.core");
    }

    @AfterClass
    public static void stop()
    {
        context.close();
    }

    /**
     * Builds in.zip from alternating entry names and contents, so the argument count must be even;
     * entry names are written as UTF-8 by default.
     */
    private String zip(String... namesAndContents) throws Exception
    {
        File zip = new File(folder.getRoot(), "in.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
        {
            for (int i = 0; i < namesAndContents.length; i += 2)
            {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return zip.getPath();
    }

    @SuppressWarnings("unchecked")
    private List<Result> load(String zip) throws Exception
    {
        // example/sqlldr.xml is read again on every call, and its relative path assumes the
        // working directory is the project root.
        SqlldrXmlConfig cfg = JAXB.unmarshal(new File("example/sqlldr.xml"), SqlldrXmlConfig.class);
        return (List<Result>) context.getBean(SqlldrService.class).execSqlldr(zip, cfg);
    }

    private List<String> table(String name) throws Exception
    {
        // Sorts every row except the first, so the header stays on top and load order does not
        // matter. The CSV file must exist and hold at least the header line, or subList throws.
        List<String> rows = Files.readAllLines(new File(DB, name + ".csv").toPath(), StandardCharsets.UTF_8);
        Collections.sort(rows.subList(1, rows.size()));
        return rows;
    }

    @Test
    public void exportWritesEachTableIntoOneZip() throws Exception
    {
        // The expected data below shows the record for ID 2 spanning two lines, so the export must
        // carry such a record through unchanged.
        Files.copy(new File("stubs/sample/T_ORDER.csv").toPath(), new File(DB, "T_ORDER.csv").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        SqluldrXmlConfig cfg = JAXB.unmarshal(new File("example/sqluldr2.xml"), SqluldrXmlConfig.class);
        String directory = folder.newFolder("out").getPath() + File.separator;

        // One export goes into a given directory and one uses a blank directory; the assertions
        // show the blank one lands under java.io.tmpdir.
        String path = context.getBean(SqluldrService.class).startSqluldr(directory, cfg);
        String fresh = context.getBean(SqluldrService.class).startSqluldr(" ", cfg);

        // The zip is placed in the given directory and named ALL_BASE_DATA_ followed by exactly
        // seventeen digits.
        assertTrue(path, path.startsWith(directory) && new File(path).getName().matches("ALL_BASE_DATA_\\d{17}\\.zip"));
        String tmp = new File(System.getProperty("java.io.tmpdir")).getPath();
        assertTrue(fresh, fresh.startsWith(tmp) && new File(fresh).isFile());
        try (ZipFile zip = new ZipFile(path))
        {
            // The zip must hold the table's control file and its data file for batch 1, with the
            // header line first.
            assertTrue(zip.getEntry("T_ORDER.ctl").getSize() > 0);
            byte[] data = zip.getInputStream(zip.getEntry("T_ORDER-1.txt")).readAllBytes();
            assertEquals("ID|NAME|AMOUNT\n1|apple|10\n2|banana\nsplit|20\n3|cherry|30\n",
                    new String(data, StandardCharsets.UTF_8));
        }
    }

    @Test
    public void exportFailsWithoutZipWhenATableCannotBeUnloaded() throws Exception
    {
        SqluldrXmlConfig cfg = JAXB.unmarshal(new File("example/sqluldr2.xml"), SqluldrXmlConfig.class);
        // Only an unknown table is listed, so the unload fails and startSqluldr must throw.
        cfg.setTableNames(Arrays.asList("T_MISSING"));
        File directory = folder.newFolder("bad");
        try
        {
            context.getBean(SqluldrService.class).startSqluldr(directory.getPath() + File.separator, cfg);
            fail();
        }
        catch (RuntimeException e)
        {
            // After the failure, only the generated script is left in the directory: no zip, no
            // data file and no control file.
            assertEquals(Arrays.asList("T_MISSING.sh"), Arrays.asList(directory.list()));
        }
    }

    @Test
    public void importMergesSplitRecordsAndLoadsEachDataFile() throws Exception
    {
        // Deleting the table file first makes the expected rows depend on this run alone.
        new File(DB, "T_IMPORT.csv").delete();
        // The zip holds one control file, two data files for the same table (the first with a
        // record split inside NAME) and an unrelated log file that must be ignored.
        String zip = zip("T_IMPORT.ctl", String.format(CTL, "T_IMPORT", "ID,\nNAME,\nQTY"), "T_IMPORT-1.txt",
                "ID|NAME|QTY\n1|ap\nple|5\n", "T_IMPORT-2.txt", "ID|NAME|QTY\n2|pear|7\n", "notes.log", "left alone");

        List<Result> results = load(zip);

        // There is one result per data file; notes.log yields none.
        assertEquals(2, results.size());
        for (Result result : results)
        {
            assertTrue(result.toString(), result.isResult());
            // Each command uses the per-file control file written next to its data, skip=1 to pass
            // over the header, and log and bad names derived from the control file name.
            assertTrue(result.getContent(), result.getContent().matches(
                    "sqlldr userid=scott/tiger@127\\.0\\.0\\.1:1521/orcl skip=1 control=\\S+/T_IMPORT-\\d\\.ctl "
                            + "data=\\S+/T_IMPORT-\\d\\.txt log=\\S+\\.ctl\\.log bad=\\S+\\.ctl\\.bad"));
        }
        // The split record "1|ap" + "ple|5" is merged back before loading, so the table holds
        // 1,apple,5.
        assertEquals(Arrays.asList("ID,NAME,QTY", "1,apple,5", "2,pear,7"), table("T_IMPORT"));
    }

    @Test
    public void importReportsRejectedRecordsAsFailed() throws Exception
    {
        new File(DB, "T_REJECT.csv").delete();
        // Only ID is declared while each record has two fields; the result must be false, and the
        // table must hold only its header.
        List<Result> results = load(zip("T_REJECT.ctl", String.format(CTL, "T_REJECT", "ID"), "T_REJECT-1.txt",
                "ID|NAME\n1|a\n"));
        assertFalse(results.get(0).isResult());
        assertEquals(Arrays.asList("ID"), table("T_REJECT"));
    }

    @Test(expected = NullPointerException.class)
    public void importFailsForADataFileWithoutSourceControlFile() throws Exception
    {
        // The data file's table T_NONE has no T_NONE.ctl in the zip, so the import ends in a
        // NullPointerException instead of returning a Result.
        load(zip("T_OTHER.ctl", String.format(CTL, "T_OTHER", "ID,\nNAME"), "T_NONE-1.txt", "ID|NAME\n1|a\n"));
    }

    @Test
    public void killProcessEndsTheCommandStartedLast() throws Exception
    {
        // writeToFile returns "sh " plus the path, and each service runs that string as its shell
        // command.
        String shell = FileHelper.writeToFile(folder.getRoot().getPath() + "/slow.sh", "sleep 30\n");
        ExecutorService pool = Executors.newSingleThreadExecutor();
        try
        {
            for (BaseService<? extends Callable<?>> service : Arrays.<BaseService<? extends Callable<?>>>asList(context.getBean(SqluldrService.class),
                    context.getBean(SqlldrService.class)))
            {
                // Both services share one single-thread pool, so the second command starts only
                // after the first task has finished.
                Future<?> done = pool.submit(service.executeShell(shell));
                boolean killed = false;
                // Retries every 10 ms for up to 500 tries, since the command may not have started
                // yet when the task is submitted.
                for (int i = 0; i < 500 && !killed; i++)
                {
                    Thread.sleep(10);
                    killed = service.killProcess();
                }
                assertTrue(killed);
                Object result = done.get(10, TimeUnit.SECONDS);
                // One service's task yields a Result and the other's a Boolean; either way, a
                // killed command must report failure.
                assertFalse(result instanceof Result ? ((Result) result).isResult() : (Boolean) result);
                // Once the process is gone, a second kill must return false.
                assertFalse(service.killProcess());
            }
        }
        finally
        {
            // shutdownNow interrupts any task still running if an assertion fails midway.
            pool.shutdownNow();
        }
    }

    @Test
    public void callersHooksRunThroughAbstractProcessService()
    {
        // Uses a separate context with lambda beans for the pre- and post-processor interfaces.
        // Hooks must reach them through injection and call them in order, so the list must read
        // "before" then "after".
        List<String> calls = new ArrayList<String>();
        try (AnnotationConfigApplicationContext hooks = new AnnotationConfigApplicationContext())
        {
            hooks.scan("cn.midelor.core");
            // The outer lambda is the bean supplier, and the inner one implements the interface's
            // single method.
            hooks.registerBean(PreProcessorService.class, () -> () -> calls.add("before"));
            hooks.registerBean(PostProcessorService.class, () -> () -> calls.add("after"));
            hooks.registerBean(Hooks.class);
            hooks.refresh();
            hooks.getBean(Hooks.class).beforeProcess();
            hooks.getBean(Hooks.class).postProcess();
        }
        assertEquals(Arrays.asList("before", "after"), calls);
    }

    /**
     * An empty subclass, so that the abstract service can be registered as a bean in the hooks
     * test.
     */
    static class Hooks extends AbstractProcessService
    {
    }
}
