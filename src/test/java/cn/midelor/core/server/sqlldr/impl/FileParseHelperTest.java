/*
 * Exercises FileParseHelper as a bean from a scanned context, with files in a fresh temporary
 * folder per test while the helper itself is shared. filterList sorts unzipped names, and
 * parseFile rewrites a data file in place with split records rejoined. ctlFile derives a
 * per-data-file control file from the table's source control file, chosen among the names set by
 * setValueList.
 */
package cn.midelor.core.server.sqlldr.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The rules that the import rests on: sorting the unzipped files, merging records split across
 * lines (separator "|" from config/sqlldr-config.properties) and rewriting a source CTL.
 */
public class FileParseHelperTest
{
    private static AnnotationConfigApplicationContext context;

    private static FileParseHelper helper;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start()
    {
        context = new AnnotationConfigApplicationContext("cn.midelor.core");
        helper = context.getBean(FileParseHelper.class);
    }

    @AfterClass
    public static void stop()
    {
        context.close();
    }

    private String dir() throws Exception
    {
        return folder.getRoot().getPath() + File.separator;
    }

    private String write(String name, String content) throws Exception
    {
        Files.write(new File(folder.getRoot(), name).toPath(), content.getBytes(StandardCharsets.UTF_8));
        return name;
    }

    private List<String> read(String name) throws Exception
    {
        return Files.readAllLines(new File(folder.getRoot(), name).toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void filterListSplitsDataFilesFromControlFiles()
    {
        List<String> names = Arrays.asList("A-1.txt", "A.ctl", "B-1.dat", "A.sh", "C-1.TXT");
        // Only lower-case .txt and .dat names count as data files, and only .ctl as control files;
        // .sh and upper-case .TXT fall into neither list.
        assertEquals(Arrays.asList("A-1.txt", "B-1.dat"), helper.filterList(names).left);
        assertEquals(Arrays.asList("A.ctl"), helper.filterList(names).right);
    }

    @Test
    public void parseFileMergesRecordsSplitAcrossLines() throws Exception
    {
        // Pieces are joined while they lack the header's three fields: "2|bana" + "na|20" gives
        // "2|banana|20", and three pieces join for ID 3.
        write("T-1.txt", "ID|NAME|AMOUNT\n1|a|10\n2|bana\nna|20\n3|x\ny\nz|30\n");
        // The return value is the full path of the rewritten file.
        assertEquals(new File(folder.getRoot(), "T-1.txt").getPath(), helper.parseFile(dir(), "T-1.txt"));
        assertEquals(Arrays.asList("ID|NAME|AMOUNT", "1|a|10", "2|banana|20", "3|xyz|30"), read("T-1.txt"));
    }

    @Test
    public void parseFileKeepsPiecesThatCannotBeMerged() throws Exception
    {
        // Pieces are kept as they are when joining cannot give exactly three fields. "1|x" with
        // "2|y|3" would give four, "5|a|b|6" already has four, and "4|z" ends the file with
        // nothing to join.
        write("T-1.txt", "ID|NAME|AMOUNT\n1|x\n2|y|3\n5|a|b|6\n7|c|8\n4|z\n");
        helper.parseFile(dir(), "T-1.txt");
        assertEquals(Arrays.asList("ID|NAME|AMOUNT", "1|x", "2|y|3", "5|a|b|6", "7|c|8", "4|z"), read("T-1.txt"));
    }

    @Test
    public void parseFileRefusesAMissingFileAndAHeaderWithoutSeparator() throws Exception
    {
        // A missing file yields null instead of throwing.
        assertNull(helper.parseFile(dir(), "NONE-1.txt"));
        write("ONE-1.txt", "ID\n1\n");
        // A header with no | separator also yields null, and the file is left unchanged.
        assertNull(helper.parseFile(dir(), "ONE-1.txt"));
        assertEquals(Arrays.asList("ID", "1"), read("ONE-1.txt"));
    }

    @Test
    public void ctlFileRewritesTheSourceControlFileForOneDataFile() throws Exception
    {
        // The work directory name contains a dot, while the output name must still be T-2.ctl.
        folder.newFolder("a.b");
        write("a.b/T.ctl", "OPTIONS(ROWS=50000)\nLOAD DATA\nINFILE 'x.txt'\nINTO TABLE T\n"
                + "FIELDS TERMINATED BY ',' TRAILING NULLCOLS\n(\n  \"ID\" CHAR,\n  \"NAME\" CHAR\n)\n");
        write("a.b/T-2.txt", "ID|NAME\n1|a\n");
        // setValueList gives the source control files that ctlFile chooses from; T-2.txt maps to
        // T.ctl through its table prefix.
        helper.setValueList(Arrays.asList("T.ctl"));
        assertEquals("T-2.ctl", helper.ctlFile(dir() + "a.b" + File.separator, "T-2.txt"));
        // A second call with the same arguments returns the same name, so writing over an existing
        // T-2.ctl works.
        assertEquals("T-2.ctl", helper.ctlFile(dir() + "a.b" + File.separator, "T-2.txt"));
        String data = new File(folder.getRoot(), "a.b/T-2.txt").getPath();
        // The OPTIONS line becomes empty, CHARACTERSET AL32UTF8 and APPEND are added, and INFILE
        // points at the absolute data file path. The separator becomes |, each clause sits on its
        // own line, and the column list is copied unchanged.
        assertEquals(Arrays.asList("", "LOAD DATA", "CHARACTERSET AL32UTF8", "INFILE '" + data + "'", "INTO TABLE T",
                "APPEND", "FIELDS TERMINATED BY '|'", "TRAILING NULLCOLS", "(", "  \"ID\" CHAR,", "  \"NAME\" CHAR", ")"),
                read("a.b/T-2.ctl"));
    }

    @Test(expected = NullPointerException.class)
    public void ctlFileFailsWithoutASourceControlFile() throws Exception
    {
        // The table U of U-1.txt has no source control file in the list, so ctlFile throws
        // NullPointerException.
        write("T.ctl", "LOAD DATA\n");
        write("U-1.txt", "ID|NAME\n");
        helper.setValueList(Arrays.asList("T.ctl"));
        helper.ctlFile(dir(), "U-1.txt");
    }
}
