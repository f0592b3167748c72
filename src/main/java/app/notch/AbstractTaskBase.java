/*
 * Abstract base that is both a BaseFilter and a BaseListener, always constructing the filter with
 * 0.
 */
package app.notch;

public abstract class AbstractTaskBase extends BaseFilter implements BaseListener {

    protected AbstractTaskBase() {
        super(0);
    }
}
