/*
 * Ties a job's lifecycle to a ChannelCore. Cancelling the job closes the channel with the cause,
 * completing it closes the channel normally, and sends go straight to the channel. invokeOnClose
 * registers the single close handler a channel allows, using lock-free compare-and-set on the
 * channel's CLOSE_HANDLER slot.
 */
package app.notch;

import kotlin.Unit;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class CancellableJob extends JobBase implements ConfigurableScroller, JobHandle {

    public final ChannelCore state;

    public CancellableJob(Transformer transformer, ChannelCore channelCore) {
        super(transformer, true);
        this.state = channelCore;
    }

    @Override
    public final void onCancelled(Throwable th, boolean z) {
        // When close returns false and z is false, the cause is handed to the coroutine exception
        // handler instead.
        if (!this.state.close(th, false) && !z) {
            AvatarCache.handleCoroutineException(this.context, th);
        }
    }

    @Override
    public final void onCompleted(Object obj) {
        Unit unit = (Unit) obj;
        this.state.close(null, false);
    }

    /**
     * Handles three cases. An empty slot takes the handler directly. A slot marked
     * CLOSE_HANDLER_CLOSED is swapped to CLOSE_HANDLER_INVOKED, and the handler then runs at once
     * with the channel's close cause. Any other value means a handler is already registered, and
     * an IllegalStateException is thrown, with its message depending on whether that handler was
     * already invoked.
     */
    public final void invokeOnClose(TransformFunction activeHandler) {
        ChannelCore parent = this.state;
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater;
        // Retries while the slot is still null, because a failed CAS against null can only mean
        // another thread changed the slot in between.
        do {
            atomicReferenceFieldUpdater = ChannelCore.CLOSE_HANDLER;
            if (atomicReferenceFieldUpdater.compareAndSet(parent, null, activeHandler)) {
                return;
            }
        } while (atomicReferenceFieldUpdater.get(parent) == null);
        Object value;
        while (true) {
            value = atomicReferenceFieldUpdater.get(parent);
            HingeState hingeState = ChannelConstants.CLOSE_HANDLER_CLOSED;
            if (value != hingeState) {
                break;
            }
            HingeState hingeState2 = ChannelConstants.CLOSE_HANDLER_INVOKED;
            // Only the thread whose CAS wins runs the handler, so this call invokes it at most
            // once even under races.
            do {
                if (atomicReferenceFieldUpdater.compareAndSet(parent, hingeState, hingeState2)) {
                    activeHandler.convert(parent.closeCause());
                    return;
                }
            } while (atomicReferenceFieldUpdater.get(parent) == hingeState);
        }
        if (value == ChannelConstants.CLOSE_HANDLER_INVOKED) {
            throw new IllegalStateException("Another handler was already registered and successfully invoked");
        }
        throw new IllegalStateException(("Another handler is already registered: " + value).toString());
    }

    @Override
    public final void cancel(CancellationException cancellationException) {
        Object state = jobState();
        // Does nothing for a job that has completed or is already cancelling. A null exception is
        // replaced by a default JobCancellation that refers to this job.
        if (!(state instanceof CompletedState) && (!(state instanceof ActiveNode) || !((ActiveNode) state).isCancelling())) {
            cancelInternal(cancellationException == null ? new JobCancellation(cancellationMessage(), null, this) : cancellationException);
        }
    }

    @Override
    public final Object trySend(Object element) {
        return this.state.trySend(element);
    }

    @Override
    public final void cancelInternal(CancellationException cancellationException) {
        // The channel is closed with the cause first, and the job itself is cancelled after that.
        this.state.close(cancellationException, true);
        cancelJob(cancellationException);
    }
}
