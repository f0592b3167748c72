package app.notch;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Change flag of the music artwork render, safe across threads: notifyChanged records a change,
 * poll takes the recorded changes into changed, and canReset tells whether no change came in after
 * the last poll (so clearing changed loses none).
 */
public final class ChangeTracker {
    private final AtomicLong changes = new AtomicLong();
    private long polled;
    public volatile boolean changed;

    public void notifyChanged() {
        changes.incrementAndGet();
    }

    public synchronized void poll() {
        long now = changes.get();
        if (now != polled) {
            polled = now;
            changed = true;
        }
    }

    public synchronized boolean canReset() {
        return changes.get() == polled;
    }
}
