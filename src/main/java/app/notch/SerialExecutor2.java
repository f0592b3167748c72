/*
 * Queues tasks under one lock: execute wraps each task in a DeferredAction2 and appends it, and
 * scheduleNext hands the head of the queue to the wrapped executor.
 */
package app.notch;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs submitted tasks one at a time, in submission order, on the given executor.
 */
public final class SerialExecutor2 implements Executor {
    public final Executor executor;
    public final Object lock = new Object();
    public final ArrayDeque tasks = new ArrayDeque();
    /**
     * Null when nothing has been dispatched or the queue was found empty; execute starts dispatch
     * only in that case, so later tasks wait for another scheduleNext call.
     */
    public Runnable currentTask;

    public SerialExecutor2(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable task) {
        synchronized (lock) {
            tasks.add(new DeferredAction2(this, 0, task));
            if (currentTask == null) {
                scheduleNext();
            }
        }
    }

    public void scheduleNext() {
        synchronized (lock) {
            Runnable next = (Runnable) tasks.poll();
            currentTask = next;
            if (next != null) {
                executor.execute(next);
            }
        }
    }
}
