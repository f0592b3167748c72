/*
 * Deferred callback into a NotifQueue. Kind 0 calls dispatchNext, and any other kind calls
 * beginShow(false). The queue is held strongly until the task runs.
 */
package app.notch;

public final class DeferredRunnable4 implements Runnable {

    public final int kind;
    public final NotifQueue owner;

    public DeferredRunnable4(NotifQueue owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                owner.dispatchNext();
                return;
            default:
                owner.beginShow(false);
                return;
        }
    }
}
