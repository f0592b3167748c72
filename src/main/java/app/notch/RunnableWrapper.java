package app.notch;

import java.util.function.Supplier;

/** Runs a Runnable where a Supplier is expected, as DynamicNotchScroller's guarded calls need; yields null. */
public final class RunnableWrapper implements Supplier {
    public final int kind;
    public final Runnable runnable;

    public RunnableWrapper(int kind, Runnable runnable) {
        this.kind = kind;
        this.runnable = runnable;
    }

    @Override
    public Object get() {
        runnable.run();
        return null;
    }
}
