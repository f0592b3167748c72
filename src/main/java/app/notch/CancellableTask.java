/*
 * Cancellation handle for a delayed load owned by a QuickContentController. cancel sets the
 * volatile flag and cancels the attached future, if any, with interruption. On the main thread it
 * also clears the owner's pendingLoad while that field still points at this handle.
 */
package app.notch;

import android.os.Looper;

import java.util.concurrent.Future;

public final class CancellableTask
        implements Cancelable {

    public final QuickContentController owner;
    public final long delayMillis;
    public volatile boolean cancelled;
    public Future<?> future;

    public CancellableTask(QuickContentController owner, long delayMillis) {
        this.owner = owner;
        this.delayMillis = delayMillis;
    }

    @Override
    public final void cancel() {
        cancelled = true;
        Future<?> future = this.future;
        if (future != null) {
            future.cancel(true);
        }
        // The pending reference is only cleared on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()
                && owner.pendingLoad == this) {
            owner.pendingLoad = null;
        }
    }
}
