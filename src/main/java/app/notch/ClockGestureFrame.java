package app.notch;

import java.util.concurrent.Future;

/**
 * One alarm, timer or stopwatch gesture on the island. It stays valid while it is the holder's
 * clock frame, is not cancelled, its gesture target is active and the clock service is active.
 * armed records the alarm proof's answer; committed is set once the alarm action is dispatched.
 */
public final class ClockGestureFrame implements Cancelable {
    public final AuthorityNodeHolder holder;
    public final GestureSnapshot request;
    public Future pendingTask;
    public boolean armed;
    public boolean committed;
    public boolean cancelled;

    public ClockGestureFrame(AuthorityNodeHolder holder, GestureSnapshot request) {
        this.holder = holder;
        this.request = request;
    }

    public boolean isValid() {
        return !this.cancelled && this.holder.clockFrame == this && this.request.isActiveTarget()
                && this.holder.clockService.isActive();
    }

    /** Idempotent: clears the holder's slot if it still points here and stops the proof task. */
    @Override
    public void cancel() {
        if (this.cancelled) {
            return;
        }
        this.cancelled = true;
        if (this.holder.clockFrame == this) {
            this.holder.clockFrame = null;
        }
        Future task = this.pendingTask;
        this.pendingTask = null;
        if (task != null) {
            task.cancel(true);
        }
    }
}
