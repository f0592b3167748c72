/*
 * Tracks one request's lifecycle in an atomic state. The request moves to CANCELLED on cancel, and
 * to TIMED_OUT lazily when its state is checked after the deadline; both changes go through the
 * scheduler's notifyWaiter.
 */
package app.notch;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts as QUEUED. timeoutMs is compared with timer.elapsedRealtime(), so it is an absolute
 * deadline, not a duration.
 */
public final class TimedRequest {
    public final RequestScheduler manager;
    public final AtomicReference state = new AtomicReference<>(TaskState.QUEUED);
    public final NotifCondition gate;
    public final ResultCallback2 listener;
    public final long timeoutMs;

    public TimedRequest(RequestScheduler requestScheduler, NotifCondition notifCondition, ResultCallback2 resultCallback2, long timeoutMsIn) {
        this.manager = requestScheduler;
        this.gate = notifCondition;
        this.listener = resultCallback2;
        this.timeoutMs = timeoutMsIn;
    }

    public final void cancel() {
        this.manager.notifyWaiter(this, TaskState.CANCELLED, null);
    }

    /**
     * Returns false once the request is finished, including a timeout detected by checkState.
     * Otherwise it returns true when there is no gate, and the gate's answer when there is one.
     */
    public final boolean canProceed() {
        try {
            if (RequestScheduler.isFinished(checkState())) {
                return false;
            }
            NotifCondition notifCondition = this.gate;
            if (notifCondition == null) {
                return true;
            }
            return notifCondition.isSatisfied();
        } catch (Throwable th) {
            // Any failure counts as not ready.
        }
        return false;
    }

    public final TaskState checkState() {
        AtomicReference atomicReference = this.state;
        // The deadline is inclusive: with timeoutMs at 5000, a reading of exactly 5000 already
        // times out. The state is read again afterwards, so the return reflects what it holds
        // after notifyWaiter.
        if (!RequestScheduler.isFinished((TaskState) atomicReference.get()) && this.manager.timer.elapsedRealtime() >= this.timeoutMs) {
            this.manager.notifyWaiter(this, TaskState.TIMED_OUT, null);
        }
        return (TaskState) atomicReference.get();
    }
}
