package app.notch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One notification-preemption flow: the steps PreemptTask runs are posted through schedule(), and
 * the flow ends once with finish() or failWith().
 */
public final class IndexedTarget {
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public NotificationItem item;
    /** The operation whose result TaskCallback3 kind 0 delivers. */
    public Cancelable pending;
    /** The next posted step. */
    public Cancelable pendingTask;
    /** A running page transition. */
    public Cancelable activeTask;
    public boolean active = true;
    public Object result;
    public Exception failure;

    public IndexedTarget(Context context) {
        this.context = context;
    }

    public final boolean isActive() {
        return this.active;
    }

    /** Posts the step entry.index of this flow; the handle removes it again. */
    public final Cancelable schedule(IndexedEntry entry, Runnable step) {
        this.handler.post(step);
        return () -> this.handler.removeCallbacks(step);
    }

    /** Ends the flow with the given result, cancelling whatever is still pending. */
    public final void finish(Object result) {
        if (!this.active) {
            return;
        }
        this.active = false;
        this.result = result;
        cancelAll();
    }

    public final void failWith(Exception error) {
        if (!this.active) {
            return;
        }
        this.failure = error;
        this.active = false;
        cancelAll();
    }

    private void cancelAll() {
        Cancelable[] tasks = {this.pending, this.pendingTask, this.activeTask};
        this.pending = null;
        this.pendingTask = null;
        this.activeTask = null;
        for (Cancelable task : tasks) {
            if (task != null) {
                task.cancel();
            }
        }
    }
}
