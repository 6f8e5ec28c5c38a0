/*
 * Plain holder for one command's outcome; toString prints both fields, which is how the example
 * reports each import result.
 */
package cn.midelor.core.server.vo;

/**
 * <pre>
 * 一次sqlldr命令的执行结果：执行的命令与是否成功（退出值为0）
 * </pre>
 */
public class Result
{
    /**
     * The tests match content against the full sqlldr command line, so it holds the command text
     * rather than the command's output.
     */
    private String content;

    private boolean result;

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public boolean isResult()
    {
        return result;
    }

    public void setResult(boolean result)
    {
        this.result = result;
    }

    @Override
    public String toString()
    {
        return "Result [content=" + content + ", result=" + result + "]";
    }
}
