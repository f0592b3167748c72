/*
 * Runnable that runs one deferred call on a MainThreadSubscriber, chosen by kind.
 */
package app.notch;

public final class ActionRunnable7 implements Runnable {
    public final int kind;
    public final MainThreadSubscriber target;

    public ActionRunnable7(MainThreadSubscriber mainThreadSubscriber, int i) {
        this.kind = i;
        this.target = mainThreadSubscriber;
    }

    @Override
    public final void run() {
        // Kind 0 cancels the subscriber; any other kind reports an error with a null cause.
        switch (this.kind) {
            case 0:
                this.target.cancel();
                return;
            default:
                this.target.onError(null);
                return;
        }
    }
}
