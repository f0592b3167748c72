package app.notch;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import kotlin.Unit;

/**
 * An unbounded channel: trySend queues an element, readers take them in order and wait while
 * none is queued. A plain close lets readers drain what is queued; a cancelling close drops it.
 * The close handler (see CancellableJob.invokeOnClose) runs once, on the first close.
 */
public final class ChannelCore {
    public static final AtomicLongFieldUpdater<ChannelCore> sendersCounter =
            AtomicLongFieldUpdater.newUpdater(ChannelCore.class, "senders");
    public static final AtomicLongFieldUpdater<ChannelCore> receiversCounter =
            AtomicLongFieldUpdater.newUpdater(ChannelCore.class, "receivers");
    public static final AtomicReferenceFieldUpdater<ChannelCore, Object> CLOSE_HANDLER =
            AtomicReferenceFieldUpdater.newUpdater(ChannelCore.class, Object.class, "closeHandler");

    // Elements sent and received so far (ChannelSegment may set bit 62 of senders as a mark).
    private volatile long senders;
    private volatile long receivers;
    // null, a handler, or CLOSE_HANDLER_CLOSED / CLOSE_HANDLER_INVOKED once closed.
    private volatile Object closeHandler;
    private final LinkedList<Object> queue = new LinkedList<>();
    private boolean closed;
    private Throwable closeCause;

    /** Queues element; gives Unit, or CHAN_CLOSED when the channel is closed. */
    public Object trySend(Object element) {
        synchronized (this) {
            if (this.closed) {
                return ChannelConstants.CHAN_CLOSED;
            }
            this.queue.addLast(element);
            sendersCounter.incrementAndGet(this);
            notifyAll();
        }
        return Unit.INSTANCE;
    }

    /** Waits for the next element; gives CHAN_CLOSED once the channel is closed and drained. */
    public Object receiveOrClosed() throws InterruptedException {
        synchronized (this) {
            while (this.queue.isEmpty() && !this.closed) {
                wait();
            }
            if (this.queue.isEmpty()) {
                return ChannelConstants.CHAN_CLOSED;
            }
            receiversCounter.incrementAndGet(this);
            return this.queue.removeFirst();
        }
    }

    /**
     * Closes the channel with cause (null for a normal close); cancel also drops the queued
     * elements, even when the channel was closed before. True only for the call that closed it.
     */
    public boolean close(Throwable cause, boolean cancel) {
        synchronized (this) {
            if (cancel) {
                this.queue.clear();
            }
            if (this.closed) {
                return false;
            }
            this.closed = true;
            this.closeCause = cause;
            notifyAll();
        }
        invokeCloseHandler(cause);
        return true;
    }

    public synchronized boolean isClosed() {
        return this.closed;
    }

    /** The cause given to close, or null while open or after a normal close. */
    public synchronized Throwable closeCause() {
        return this.closeCause;
    }

    private void invokeCloseHandler(Throwable cause) {
        while (true) {
            Object handler = CLOSE_HANDLER.get(this);
            Object next = handler == null ? ChannelConstants.CLOSE_HANDLER_CLOSED : ChannelConstants.CLOSE_HANDLER_INVOKED;
            if (CLOSE_HANDLER.compareAndSet(this, handler, next)) {
                if (handler != null) {
                    ((TransformFunction) handler).convert(cause);
                }
                return;
            }
        }
    }
}
