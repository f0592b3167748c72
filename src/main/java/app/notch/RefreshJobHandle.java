/*
 * Cancelable handle for one small-refresh job that the owner tracks in its HashSet, with a timeout
 * task on the owner's Handler. Both finish and cancel set cancelled once, so whichever runs first
 * wins and later calls return immediately. Only cancel removes the timeout callback and cancels
 * the icon request, and it must run on the main thread.
 */
package app.notch;

import android.os.Handler;

import java.util.HashSet;

public final class RefreshJobHandle implements Cancelable {
    public final MainThreadNotificationRemover owner;
    public final DelayedRunnable timeoutTask;
    public boolean cancelled;
    public IconLoadRequest job;

    public RefreshJobHandle(MainThreadNotificationRemover owner) {
        this.owner = owner;
        // Each handle has its own timeout task, so removeCallbacks affects only this handle's
        // timeout.
        this.timeoutTask = new DelayedRunnable(this, 3);
    }

    public final void finish(Exception error) {
        if (this.cancelled) {
            return;
        }
        this.cancelled = true;
        ((HashSet) owner.secondary).remove(this);
        // A null error finishes the job quietly; only a real error is logged.
        if (error != null) {
            owner.logFailure("small-refresh", error);
        }
    }

    @Override
    public void cancel() {
        MainThreadNotificationRemover.ensureMainThread();
        if (this.cancelled) {
            return;
        }
        this.cancelled = true;
        ((Handler) owner.primary).removeCallbacks(this.timeoutTask);
        ((HashSet) owner.secondary).remove(this);
        // The request is detached before it is cancelled, so the handle drops its reference even
        // if cancel throws.
        IconLoadRequest request = this.job;
        this.job = null;
        if (request != null) {
            try {
                request.cancel();
            } catch (Exception error) {
                // By this point the handle is already removed from the set, so a cancel failure is
                // only logged.
                owner.logFailure("cancel-small-refresh", error);
            }
        }
    }
}
