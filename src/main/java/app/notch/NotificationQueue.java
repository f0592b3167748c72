/*
 * Buffers incoming status bar notifications as NotificationRecord entries and hands draining to an
 * executor. The pending deque doubles as the lock for pending, draining and closed. enqueue
 * submits a DispatchRunnable2 for this queue only when draining is false, and sets it first, so
 * bursts of notifications share one submitted task. After close, queued records are dropped and
 * later enqueues are ignored.
 */
package app.notch;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayDeque;
import java.util.Objects;
import java.util.concurrent.Executor;

public final class NotificationQueue implements AutoCloseable {

    public final Executor ioExecutor;

    public final ArrayDeque pending;

    public final ResidentInputHandler sink;

    public boolean draining;

    /**
     * Volatile and written under the pending lock. Once true, enqueue drops records.
     */
    public volatile boolean closed;

    public NotificationQueue(Executor handler, ResidentInputHandler sink) {
        this.pending = new ArrayDeque();
        // A null executor fails at construction rather than at the first enqueue.
        Objects.requireNonNull(handler, "actual notification IO executor");
        this.ioExecutor = handler;
        this.sink = sink;
    }

    public final void enqueue(StatusBarNotification sbn, NotificationListenerService.RankingMap info,
            ConditionCheck candidate) {
        Objects.requireNonNull(sbn, "sbn");
        synchronized (this.pending) {
            if (this.closed) {
                return;
            }
            this.pending.addLast(new NotificationRecord(sbn, info, candidate));
            if (this.draining) {
                return;
            }
            this.draining = true;
            try {
                this.ioExecutor.execute(new DispatchRunnable2(this, 24));
            } catch (RuntimeException e) {
                this.draining = false;
                throw e;
            }
        }
    }

    @Override
    public final void close() {
        synchronized (this.pending) {
            this.closed = true;
            this.pending.clear();
        }
    }
}
