package app.notch;

/**
 * A timed request waiting on its owner's status. A first timeout sends it once more (retry);
 * the outcome goes to callback once, guarded by finished.
 */
public final class PendingRequest {
    /** Whether the owner is ready when the request reports READY. */
    public interface Status {
        boolean isReady();
    }

    /** The side the request waits on. */
    public static final class Owner {
        public final Status status;

        public Owner(Status status) {
            this.status = status;
        }
    }

    public final Owner owner;
    public final BindingHost callback;
    public final Runnable resend;
    public boolean retried;
    public boolean finished;
    public Cancelable timeoutHandle;

    public PendingRequest(Owner owner, BindingHost callback, Runnable resend) {
        this.owner = owner;
        this.callback = callback;
        this.resend = resend;
    }

    /** Drops the timed-out wait and sends the request again. */
    public final void retry() {
        Cancelable handle;
        synchronized (this) {
            handle = timeoutHandle;
            timeoutHandle = null;
        }
        if (handle != null) {
            handle.cancel();
        }
        resend.run();
    }
}
