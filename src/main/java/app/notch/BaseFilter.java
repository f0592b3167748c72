package app.notch;

import java.io.Serializable;

/**
 * Base of the function objects: holds the number of arguments the function takes, reported as its
 * order.
 */
public abstract class BaseFilter implements Prioritized, Serializable {
    public final int arity;

    public BaseFilter(int arity) {
        this.arity = arity;
    }

    @Override
    public int getOrder() {
        return arity;
    }
}
