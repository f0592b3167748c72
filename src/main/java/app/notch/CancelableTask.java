/*
 * Schedules a condition-guarded step for a NotchMusicController through its dismissal controller,
 * and lets that step be cancelled once. schedule() checks the cancelled flag, whether the owner is
 * active, and the condition. It then registers an UpdateTask and an ErrorDispatcher with
 * addDismissal and keeps the returned handle. cancel() must run on the main thread; it removes the
 * task from the owner's list, removes any posted runnable and cancels the kept handle.
 */
package app.notch;

import android.os.Handler;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

public final class CancelableTask implements Cancelable {
    public TaskRunnable4 pendingRunnable;
    public NotificationDismissal pendingFuture;
    public boolean cancelled;
    public boolean started;
    public boolean finished;
    public final NotchMusicController owner;
    public final Runnable action;
    public final BooleanSupplier condition;

    public CancelableTask(NotchMusicController ctrl, Runnable runnable, BooleanSupplier booleanSupplier) {
        this.owner = ctrl;
        this.action = runnable;
        this.condition = booleanSupplier;
    }

    public final void schedule() {
        // Cleared on entry, so a cancel() from this point on skips the handler-removal branch.
        this.pendingRunnable = null;
        if (!this.cancelled) {
            NotchMusicController notchMusicController = this.owner;
            if (notchMusicController.isActive()) {
                // A false condition cancels the task outright, so any later schedule() call stops
                // at the cancelled check.
                if (!this.condition.getAsBoolean()) {
                    cancel();
                    return;
                }
                try {
                    NotificationDismissal schedule = ((NotificationDismissController) notchMusicController.dismissOrWaveformOrBinding).addDismissal(new UpdateTask(this, 1), new ErrorDispatcher(this, 12));
                    // cancel() may have run while addDismissal was executing; it saw no
                    // pendingFuture then, so the fresh handle is cancelled here.
                    if (this.cancelled) {
                        schedule.cancel();
                    } else if (!this.started || !this.finished) {
                        this.pendingFuture = schedule;
                    }
                } catch (Exception e) {
                    // On failure the task cancels itself. An exception from cancel() is attached
                    // as suppressed, except when it is the same object, which addSuppressed
                    // rejects. The original exception is then reported to the owner.
                    try {
                        cancel();
                    } catch (RuntimeException cancelError) {
                        if (e != cancelError) {
                            e.addSuppressed(cancelError);
                        }
                    }
                    NotchMusicController.reportError(this.owner, e);
                }
            }
        }
    }

    @Override
    public final void cancel() {
        NotchMusicController.requireMainThread();
        // A second call finds cancelled already true and does nothing.
        if (!this.cancelled) {
            this.cancelled = true;
            NotchMusicController notchMusicController = this.owner;
            ((ArrayList) notchMusicController.interactionsOrRotationOffOrNotification).remove(this);
            TaskRunnable4 taskRunnable4 = this.pendingRunnable;
            if (taskRunnable4 != null) {
                ((Handler) notchMusicController.handlerOrPreview).removeCallbacks(taskRunnable4);
                ((ArrayList) notchMusicController.postedOrRotationOnOrContent).remove(this.pendingRunnable);
                this.pendingRunnable = null;
            }
            NotificationDismissal notificationDismissal = this.pendingFuture;
            this.pendingFuture = null;
            if (notificationDismissal != null) {
                notificationDismissal.cancel();
            }
        }
    }
}
