/*
 * Queues submitted tasks in a deque and hands a single DispatchRunnable2 to the delegate while
 * running is set, so at most one drain task is outstanding. All queue state is guarded by the
 * queue's own monitor. After close, execute rejects new work while dispatch falls back to the
 * delegate directly.
 */
package app.notch;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class SerialExecutor implements Executor, AutoCloseable {
    public final Executor delegate;
    public final ArrayDeque queue = new ArrayDeque();
    public boolean running;
    public volatile Thread workerThread;
    public boolean closed;

    public SerialExecutor(Executor intakeDispatch) {
        this.delegate = intakeDispatch;
    }

    public final void dispatch(Runnable recorder) {
        // A call made on workerThread runs inline instead of joining the queue.
        if (Thread.currentThread() == workerThread) {
            recorder.run();
            return;
        }
        synchronized (queue) {
            if (!closed) {
                execute(recorder);
            } else {
                // Once closed, tasks skip the queue and go straight to the delegate, without the
                // single-drain handoff.
                delegate.execute(recorder);
            }
        }
    }

    @Override
    public final void close() {
        synchronized (queue) {
            // Clearing drops every task not yet taken from the queue.
            closed = true;
            queue.clear();
        }
    }

    @Override
    public final void execute(Runnable runnable) {
        synchronized (queue) {
            if (closed) {
                throw new RejectedExecutionException("Intake dispatch closed");
            }
            queue.addLast(runnable);
            if (!running) {
                running = true;
                try {
                    // If the delegate rejects the drain task, running is reset and all queued
                    // tasks, not just this one, are discarded before rethrowing.
                    delegate.execute(new DispatchRunnable2(this, 26));
                } catch (RuntimeException e) {
                    running = false;
                    queue.clear();
                    throw e;
                }
            }
        }
    }
}
