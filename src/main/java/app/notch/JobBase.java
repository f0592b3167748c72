package app.notch;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A job running in a context. It starts as an EmptyState, may be marked cancelling (ActiveNode),
 * and ends once: with a value (onCompleted) or with a cause (CompletedState, onCancelled).
 */
public abstract class JobBase implements JobHandle {
    private static final AtomicReferenceFieldUpdater<JobBase, Object> STATE =
            AtomicReferenceFieldUpdater.newUpdater(JobBase.class, Object.class, "state");

    public final Transformer context;
    private volatile Object state;

    public JobBase(Transformer context, boolean active) {
        this.context = context;
        this.state = active ? ActivityPolicy.TRUE_HOLDER : ActivityPolicy.FALSE_HOLDER;
    }

    /** The context this job runs in. */
    public Transformer getState() {
        return this.context;
    }

    /** EmptyState or ActiveNode while running; the value or a CompletedState once ended. */
    public final Object jobState() {
        return this.state;
    }

    public String cancellationMessage() {
        return "Job was cancelled";
    }

    @Override
    public void cancel(CancellationException cause) {
        cancelInternal(cause == null ? new JobCancellation(cancellationMessage(), null, this) : cause);
    }

    public void cancelInternal(CancellationException cause) {
        cancelJob(cause);
    }

    /**
     * Marks the running job as cancelling with cause; it ends with that cause when its work ends
     * (complete or completeExceptionally). False when already cancelling or ended.
     */
    public final boolean cancelJob(Throwable cause) {
        while (true) {
            Object current = this.state;
            if (!(current instanceof ShapeState) || current instanceof ActiveNode) {
                return false;
            }
            if (STATE.compareAndSet(this, current, new ActiveNode(cause))) {
                return true;
            }
        }
    }

    /** Ends the job with value, or with the cancellation cause when it was cancelled meanwhile. */
    public final boolean complete(Object value) {
        return finish(value, null);
    }

    /** Ends the job with cause (the cancellation cause comes first when it was cancelled). */
    public final boolean completeExceptionally(Throwable cause) {
        return finish(null, cause);
    }

    private boolean finish(Object value, Throwable cause) {
        while (true) {
            Object current = this.state;
            if (!(current instanceof ShapeState)) {
                return false;
            }
            Throwable finalCause = current instanceof ActiveNode ? ((ActiveNode) current).rootCause : cause;
            Object end = finalCause == null ? value : new CompletedState(finalCause);
            if (STATE.compareAndSet(this, current, end)) {
                if (finalCause == null) {
                    onCompleted(value);
                } else {
                    // With no parent to take it, only a cancellation counts as handled.
                    onCancelled(finalCause, finalCause instanceof CancellationException);
                }
                return true;
            }
        }
    }

    /** Called once when the job ends with a value. */
    public abstract void onCompleted(Object value);

    /** Called once when the job ends with cause; handled tells whether the cause is taken care of. */
    public abstract void onCancelled(Throwable cause, boolean handled);
}
