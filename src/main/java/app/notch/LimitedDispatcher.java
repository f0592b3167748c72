/*
 * Caps how many tasks run at once on an underlying dispatcher. dispatch queues each block and,
 * while fewer than parallelism workers are counted, claims a worker slot under the lock and sends
 * one worker to the underlying dispatcher. takeNextTask hands a worker the next queued block, or
 * releases the worker's slot once the queue is empty. The shared worker count changes only through
 * the atomic updater and is rechecked under the lock.
 */
package app.notch;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class LimitedDispatcher extends DispatchingContext implements Marker {
    /**
     * Updater over the volatile runningWorkers field, which counts the workers that currently hold
     * a slot.
     */
    public static final AtomicIntegerFieldUpdater runningWorkersUpdater = AtomicIntegerFieldUpdater.newUpdater(LimitedDispatcher.class, "runningWorkers");
    public final DispatchingContext dispatcher;
    public final int parallelism;
    public final ConcurrentLinkedQueue<Runnable> taskQueue;
    public final Object lock;

    private volatile int runningWorkers;

    public LimitedDispatcher(DispatchingContext dispatcher, int parallelism) {
        this.dispatcher = dispatcher;
        this.parallelism = parallelism;
        if (!(dispatcher instanceof Marker)) {
            int defaultDelay = MainDispatcherConfig.defaultDelay;
        }
        this.taskQueue = new ConcurrentLinkedQueue<>();
        this.lock = new Object();
    }

    @Override
    public final void dispatch(Transformer context, Runnable block) {
        this.taskQueue.add(block);
        // The unlocked read is a fast path; the count is checked again under the lock so that two
        // callers cannot both take the last slot.
        if (runningWorkersUpdater.get(this) < this.parallelism) {
            synchronized (this.lock) {
                if (runningWorkersUpdater.get(this) >= this.parallelism) return;
                runningWorkersUpdater.incrementAndGet(this);
            }
            Runnable next = takeNextTask();
            if (next == null) return;
            this.dispatcher.dispatch(this, new DispatchRunnable3(this, 9, next));
        }
    }

    public final Runnable takeNextTask() {
        while (true) {
            Runnable runnable = this.taskQueue.poll();
            if (runnable != null) return runnable;
            synchronized (this.lock) {
                // Releasing the slot and checking the queue happen together under the lock. If a
                // task was added after the poll, for example by a dispatch call that saw no free
                // slot, the slot is reclaimed and the loop polls again, so that task still gets a
                // worker.
                runningWorkersUpdater.decrementAndGet(this);
                if (this.taskQueue.size() == 0) return null;
                runningWorkersUpdater.incrementAndGet(this);
            }
        }
    }
}
