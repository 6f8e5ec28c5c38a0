/*
 * Checks the exact sqlldr and sqluldr2 command lines built from XmlConfig-based settings and from
 * the property-backed beans of a Spring context. It also checks the round trip from the cipher
 * text AESCoderMain prints to the decrypted credentials in those commands. The positional
 * constructor arguments of SqlldrXmlConfig and SqluldrXmlConfig decide which options appear, so
 * the expected strings record which option follows from which argument.
 */
package cn.midelor.core.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import cn.midelor.core.server.config.prop.SqlldrPropConfig;
import cn.midelor.core.server.config.prop.SqluldrPropConfig;
import cn.midelor.core.server.config.xml.SqlldrXmlConfig;
import cn.midelor.core.server.config.xml.SqluldrXmlConfig;
import cn.midelor.core.server.config.xml.XmlConfig;
import cn.midelor.core.server.sqlldr.impl.SqlldrConfig;
import cn.midelor.core.server.sqluldr.impl.SqluldrConfig;
import cn.midelor.core.server.util.security.AESCoderMain;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The sqlldr and sqluldr2 command lines, from the XML settings and from the properties settings,
 * with plain and encrypted credentials.
 */
public class CommandStringTest
{
    /**
     * The quoted user option that sqluldr2 commands carry, including the trailing space each built
     * option ends with.
     */
    private static final String USER = "user=\"scott/tiger@127.0.0.1:1521/orcl\" ";

    private static XmlConfig xmlConfig(String isCipher, String userName, String pwd, String schema)
    {
        XmlConfig config = new XmlConfig();
        config.setIsCipher(isCipher);
        config.setUserName(userName);
        config.setPwd(pwd);
        config.setHost("127.0.0.1");
        config.setPort("1521");
        config.setName("orcl");
        config.setSchema(schema);
        return config;
    }

    /**
     * skip and parallel are passed in so the tests can show those options dropping out of the
     * command.
     */
    private static SqlldrConfig sqlldr(int skip, boolean parallel)
    {
        return new SqlldrConfig(new SqlldrXmlConfig(xmlConfig("0", "scott", "tiger", null), null, "|", null, skip,
                "1048576", null, null, null, null, "true", true, parallel, false, 2));
    }

    @Test
    public void sqlldrCommandFromXmlSettings()
    {
        // The directory written with backslashes, \d\, comes out as /d/, and the options follow
        // the fixed order shown.
        assertEquals("sqlldr userid=scott/tiger@127.0.0.1:1521/orcl skip=1 control=/d/T-1.ctl data=/d/T-1.txt"
                + " log=/d/T-1.ctl.log bad=/d/T-1.ctl.bad direct=true parallel=true skip_index_maintenance=false"
                + " readsize=1048576", sqlldr(1, true).getSqlldrString("\\d\\", "T-1.ctl"));
        // With skip 0 and parallel false, the skip, parallel and skip_index_maintenance options
        // are left out; /d without a trailing slash still gives /d/T-1.ctl.
        assertEquals("sqlldr userid=scott/tiger@127.0.0.1:1521/orcl control=/d/T-1.ctl data=/d/T-1.txt"
                + " log=/d/T-1.ctl.log bad=/d/T-1.ctl.bad direct=true readsize=1048576",
                sqlldr(0, false).getSqlldrString("/d", "T-1.ctl"));
    }

    @Test
    public void sqlldrCommandRefusesABlankPathOrAFileNameWithSpaces()
    {
        // A blank directory and a control file name containing a space must each make the call
        // throw.
        for (String[] args : new String[][] { { " ", "T-1.ctl" }, { "/d", "T 1.ctl" } })
        {
            try
            {
                sqlldr(1, false).getSqlldrString(args[0], args[1]);
                fail("accepted " + Arrays.toString(args));
            }
            catch (RuntimeException expected)
            {
            }
        }
    }

    @Test
    public void sqluldrCommandFromXmlSettings()
    {
        // The schema " APP " is trimmed and placed before the table name in the query.
        SqluldrConfig config = new SqluldrConfig(new SqluldrXmlConfig(xmlConfig("0", "scott", "tiger", " APP "),
                Collections.singletonList("T"), "|", "0x0a", "1000", "yes", null, "yes", "UTF8", null, null, null, 1));
        // The file and control paths are joined with File.separator, so this expectation holds on
        // any platform; %b stays literal in the command.
        assertEquals("sqluldr2 " + USER + "query=\"select t.* from APP.T t\" field=\"|\" record=0x0a file=\"/out"
                + File.separator + "T-%b.txt\" rows=1000 batch=yes table=\"T\" control=\"/out" + File.separator
                + "T.ctl\" head=yes charset=UTF8", config.getSqluldrMap("/out").get("T"));
    }

    @Test
    public void commandsFromPropertiesSettings()
    {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("cn.midelor.core"))
        {
            // The property settings give no data option, and the command ends with a trailing
            // space, unlike the XML form.
            assertEquals("sqlldr userid=scott/tiger@127.0.0.1:1521/orcl skip=1 control=/d/T-1.ctl log=/d/T-1.ctl.log"
                    + " bad=/d/T-1.ctl.bad ", context.getBean(SqlldrPropConfig.class).getSqlldrString("/d/", "T-1.ctl"));
            // The property settings list only T_ORDER with no schema, so the query names the table
            // alone, and rows is 500000.
            assertEquals(Collections.singletonMap("T_ORDER", "sqluldr2 " + USER
                    + "query=\"select t.* from T_ORDER t\" field=\"|\" record=0x0a file=\"/out/T_ORDER-%b.txt\""
                    + " rows=500000 batch=yes table=\"T_ORDER\" control=\"/out/T_ORDER.ctl\" "),
                    context.getBean(SqluldrPropConfig.class).getSqluldrMap("/out"));
        }
    }

    @Test
    public void encryptedCredentialsAreDecryptedIntoTheCommands()
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main prints to System.out, so the stream is captured here and restored in finally, even
        // if main throws.
        System.setOut(new PrintStream(printed, true));
        try
        {
            AESCoderMain.main(new String[] { "scott", "tiger" });
        }
        finally
        {
            System.setOut(out);
        }
        // There is one cipher text per argument: index 0 is for scott and index 1 is for tiger.
        String[] cipher = printed.toString().trim().split("\\s+");
        // Shows that main really encrypted its input instead of echoing it.
        assertNotEquals("scott", cipher[0]);

        // isCipher "1" makes XmlConfig decrypt both values, so the commands must show plain
        // scott/tiger.
        XmlConfig config = xmlConfig("1", cipher[0], cipher[1], null);
        assertEquals(USER, new SqluldrConfig(new SqluldrXmlConfig(config, null, null, null, null, null, null, null, null,
                null, null, null, 0)).getUserParam());
        assertEquals("userid=scott/tiger@127.0.0.1:1521/orcl ", new SqlldrConfig(new SqlldrXmlConfig(config, null, null,
                null, 0, null, null, null, null, null, null, false, false, false, 0)).getUserIdParam());

        // The sqluldr.* system properties are set before the context starts, so SqluldrPropConfig
        // sees them; they are cleared in finally so they do not reach other tests.
        System.setProperty("sqluldr.isCipher", "1");
        System.setProperty("sqluldr.userName", cipher[0]);
        System.setProperty("sqluldr.pwd", cipher[1]);
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("cn.midelor.core"))
        {
            assertEquals(USER, context.getBean(SqluldrPropConfig.class).getUserParam());
        }
        finally
        {
            System.clearProperty("sqluldr.isCipher");
            System.clearProperty("sqluldr.userName");
            System.clearProperty("sqluldr.pwd");
        }
    }
}
