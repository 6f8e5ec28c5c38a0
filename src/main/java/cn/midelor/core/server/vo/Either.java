/*
 * Mutable pair with public fields; left and right can be read directly, or set through the
 * constructor or the setters.
 */
package cn.midelor.core.server.vo;

/**
 * <pre>
 * 两个值的组合：left与right
 * </pre>
 */
public class Either<L, R>
{
    public L left;

    public R right;

    public Either()
    {
        super();
    }

    public Either(L left, R right)
    {
        this.left = left;
        this.right = right;
    }

    public void setLeft(L left)
    {
        this.left = left;
    }

    public void setRight(R right)
    {
        this.right = right;
    }
}
