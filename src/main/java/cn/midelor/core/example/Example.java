/*
 * Command-line entry point that starts a Spring context over cn.midelor.core and reads a
 * JAXB-mapped XML settings file. It then runs either an export to zip or an import from a zip
 * through the scanned service beans.
 */
package cn.midelor.core.example;

import cn.midelor.core.server.config.xml.SqlldrXmlConfig;
import cn.midelor.core.server.config.xml.SqluldrXmlConfig;
import cn.midelor.core.server.sqlldr.SqlldrService;
import cn.midelor.core.server.sqluldr.SqluldrService;

import java.io.File;
import java.util.List;

import javax.xml.bind.JAXB;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * <pre>
 * 示例：export &lt;sqluldr2.xml&gt; [directory] 导出为zip并打印其路径；
 * import &lt;sqlldr.xml&gt; &lt;zip&gt; 导入zip并打印每个Result
 * </pre>
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        // Export needs at least the XML path, while import needs both the XML path and the zip, so
        // import requires three arguments.
        boolean export = args.length > 1 && args[0].equals("export");
        if (!export && !(args.length > 2 && args[0].equals("import")))
        {
            System.err.println("usage: export <sqluldr2.xml> [directory] | import <sqlldr.xml> <zip>");
            // Exits before the context is built, so a bad command line never scans or starts any
            // beans.
            System.exit(1);
        }
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("cn.midelor.core"))
        {
            if (export)
            {
                SqluldrXmlConfig cfg = JAXB.unmarshal(new File(args[1]), SqluldrXmlConfig.class);
                // When no directory is given, an empty string is passed on to the service as is.
                String directory = args.length > 2 ? args[2] : "";
                System.out.println(context.getBean(SqluldrService.class).startSqluldr(directory, cfg));
            }
            else
            {
                SqlldrXmlConfig cfg = JAXB.unmarshal(new File(args[1]), SqlldrXmlConfig.class);
                // The result of execSqlldr is treated as a list, and each element is printed
                // through its toString.
                List<?> results = (List<?>) context.getBean(SqlldrService.class).execSqlldr(args[2], cfg);
                results.forEach(System.out::println);
            }
        }
    }
}
