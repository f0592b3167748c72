package app.notch;

import java.util.concurrent.ThreadFactory;

/**
 * Thread factory for background loads. Each thread runs its work through DispatchRunnable3 mode 7,
 * which on a strict factory makes network access on that thread fatal.
 */
public final class StrictTask implements ThreadFactory {
    public final boolean strict;

    public StrictTask(boolean strict) {
        this.strict = strict;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(new DispatchRunnable3(this, 7, runnable));
    }
}
