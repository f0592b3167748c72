package app.notch;

import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

/**
 * Limits of an I/O operation: a timeout for each wait (g sets it in milliseconds, b clears it)
 * and an optional absolute deadline on the System.nanoTime clock (d sets it, c reads it, a clears
 * it).
 */
public class Timeout {
    public boolean deadlineSet;
    public long deadlineNanoTime;
    public long timeoutNanos;

    public Timeout g(long millis) {
        if (millis < 0L) {
            throw new IllegalArgumentException("timeout < 0: " + millis);
        }
        this.timeoutNanos = TimeUnit.MILLISECONDS.toNanos(millis);
        return this;
    }

    public boolean hasDeadline() {
        return deadlineSet;
    }

    public long c() {
        if (!deadlineSet) {
            throw new IllegalStateException("No deadline");
        }
        return deadlineNanoTime;
    }

    public Timeout d(long deadlineNanoTime) {
        this.deadlineSet = true;
        this.deadlineNanoTime = deadlineNanoTime;
        return this;
    }

    public Timeout b() {
        this.timeoutNanos = 0L;
        return this;
    }

    public Timeout a() {
        this.deadlineSet = false;
        return this;
    }

    /** Throws when the thread was interrupted or the deadline has passed. */
    public void throwIfReached() throws InterruptedIOException {
        if (Thread.interrupted()) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("interrupted");
        }
        if (deadlineSet && deadlineNanoTime - System.nanoTime() <= 0L) {
            throw new InterruptedIOException("deadline reached");
        }
    }
}
