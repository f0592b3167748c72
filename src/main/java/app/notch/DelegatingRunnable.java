/*
 * Forwards to a call presentation task: kind 0 tries to present it, and any other kind dismisses
 * it.
 */
package app.notch;

public final class DelegatingRunnable implements Runnable {
    public final int kind;
    public final CallPresentationTask owner;

    public DelegatingRunnable(CallPresentationTask callPresentationTask, int kind) {
        this.kind = kind;
        this.owner = callPresentationTask;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.tryPresent();
                return;
            default:
                this.owner.dismiss();
                return;
        }
    }
}
