package app.notch;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Volatile size field updated atomically through one shared AtomicIntegerFieldUpdater instead of
 * an AtomicInteger per instance.
 */
public class SizeCounter {

    public static final AtomicIntegerFieldUpdater SIZE_UPDATER =
            AtomicIntegerFieldUpdater.newUpdater(SizeCounter.class, "_size");

    private volatile int _size;
}
