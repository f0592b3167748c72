/*
 * Wraps a Continuation so that resuming it goes through a DispatchingContext. If the dispatcher
 * needs a dispatch, the result is saved in savedState and this object is dispatched as a task.
 * Otherwise the continuation resumes inline on the current thread's task loop, or is appended to
 * that loop's queue when the loop is already in use. takeState hands the saved result back once
 * and then resets it to UNDEFINED. The thread context elements captured at construction are
 * installed around each inline resume and restored afterwards.
 */
package app.notch;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class ReusableDispatchContinuation extends ResumableTask implements Copyable, Continuation {
    /**
     * Lets the volatile _reusableCancellableContinuation field be updated atomically without a
     * separate atomic wrapper object.
     */
    public static final AtomicReferenceFieldUpdater reusableUpdater = AtomicReferenceFieldUpdater.newUpdater(ReusableDispatchContinuation.class, Object.class, "_reusableCancellableContinuation");
    public final DispatchingContext dispatcher;
    public final Continuation continuation;
    private volatile Object _reusableCancellableContinuation;
    public Object savedState;
    public final Object countOrElement;

    public ReusableDispatchContinuation(DispatchingContext dispatcher, Continuation continuation) {
        super(-1);
        this.dispatcher = dispatcher;
        this.continuation = continuation;
        this.savedState = AvatarCache.UNDEFINED;
        Transformer context = continuation.getContext();
        Preconditions.requireNonNull(context);
        // Captured once, so every inline resume installs the same thread context elements.
        this.countOrElement = SiriSettings.threadContextElements(context);
    }

    /**
     * Only a CancelledResult state carries a handler, and it receives the cause. Any other state
     * is ignored.
     */
    @Override
    public final void onCancellation(Object takenState, CancellationException cause) {
        if (takenState instanceof CancelledResult) {
            ((CancelledResult) takenState).onCancellation.accept(cause);
        }
    }

    /**
     * Returns the wrapped continuation when it is Copyable and null otherwise. This wrapper itself
     * is never returned.
     */
    @Override
    public final Copyable copy() {
        Continuation continuation = this.continuation;
        if (continuation instanceof Copyable) {
            return (Copyable) continuation;
        }
        return null;
    }

    @Override
    public final Continuation getStackTraceElement() {
        return this;
    }

    @Override
    public final Transformer getContext() {
        Transformer context = this.continuation.getContext();
        Preconditions.requireNonNull(context);
        return context;
    }

    @Override
    public final void resumeWith(Object result) {
        Continuation continuation = this.continuation;
        Transformer context = continuation.getContext();
        Preconditions.requireNonNull(context);
        Throwable exception = ResultUtils.exceptionOrNull(result);
        // Failures are wrapped in FailureResult for the deferred paths, which store the state. The
        // inline path passes the raw result instead.
        Object state = exception == null ? result : new FailureResult(exception, false);
        DispatchingContext dispatcher = this.dispatcher;
        if (dispatcher.isDispatchNeeded()) {
            this.savedState = state;
            this.resumeMode = 0;
            dispatcher.dispatch(context, this);
            return;
        }
        SharedTaskLoop orCreateTaskQueue = ThreadLoops.current();
        // Already inside an event loop: queue instead of resuming recursively
        if (orCreateTaskQueue.useCount >= 4294967296L) {
            // A useCount of 1L<<32 or more is treated as a loop already running. The state is
            // saved and this object is appended to the loop's queue, which is created on first
            // use.
            this.savedState = state;
            this.resumeMode = 0;
            TaskDeque taskDeque = orCreateTaskQueue.queue;
            if (taskDeque == null) {
                taskDeque = new TaskDeque();
                orCreateTaskQueue.queue = taskDeque;
            }
            taskDeque.addLast(this);
            return;
        }
        // Paired with decrementUseCount, which every exit path below reaches, including the case
        // where handleFatalException itself throws.
        orCreateTaskQueue.incrementUseCount(true);
        try {
            Transformer currentContext = continuation.getContext();
            Preconditions.requireNonNull(currentContext);
            Object oldState = SiriSettings.resumeCoroutine(currentContext, this.countOrElement);
            try {
                continuation.resumeWith(result);
            } finally {
                // Restored in finally, so a resume that throws still puts back the thread's
                // previous context.
                SiriSettings.restoreThreadContext(currentContext, oldState);
            }
            // Drains tasks queued by nested resumes, running one per processQueuedTask call until
            // it returns false.
            while (orCreateTaskQueue.processQueuedTask()) {
            }
        } catch (Throwable e) {
            // Exceptions from the resume or from queued tasks go to handleFatalException instead
            // of propagating directly.
            try {
                handleFatalException(e, null);
            } catch (Throwable e2) {
                orCreateTaskQueue.decrementUseCount();
                throw e2;
            }
        }
        orCreateTaskQueue.decrementUseCount();
    }

    /**
     * Single-use read: resetting to UNDEFINED means the same state cannot be taken twice.
     */
    @Override
    public final Object takeState() {
        Object state = this.savedState;
        this.savedState = AvatarCache.UNDEFINED;
        return state;
    }

    @Override
    public final String toString() {
        return "DispatchedContinuation[" + this.dispatcher + ", " + CompatHelper.describeObject(this.continuation) + ']';
    }
}
