package app.notch;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A pending timeout in the watchdog queue, which is kept in deadline order behind the sentinel
 * head. lock guards the queue; condition wakes the thread waiting on it.
 */
public final class TimeoutNode {
    public static final ReentrantLock lock = new ReentrantLock();
    public static final Condition condition = lock.newCondition();
    /** How long the watchdog waits on an empty queue, in milliseconds. */
    public static final long awaitTimeout = 60000L;
    /** The same wait in nanoseconds: an empty queue for this long counts as idle. */
    public static final long idleThreshold = TimeUnit.MILLISECONDS.toNanos(awaitTimeout);
    public static TimeoutNode head;
    public TimeoutNode next;
    /** The System.nanoTime value at which this timeout fires. */
    public long deadline;
}
