package app.notch;

/**
 * A SideWindowManager step run on the main thread: kind 0 refreshes the selection when ready,
 * 1 is the delayed redraw, 2 the capsule size retry, and 3 (any other kind) a full update.
 */
public final class SharedStateHolder implements Runnable {
    public final SideWindowManager manager;
    public final int kind;

    public SharedStateHolder(SideWindowManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                SideWindowManager.refreshIfReady(manager);
                return;
            case 1:
                // Cleared first, so the update below may queue the next delayed redraw.
                manager.retryScheduled = false;
                manager.updateNotch();
                return;
            case 2:
                manager.waitRetryScheduled = false;
                manager.updateNotch();
                return;
            default:
                manager.updateNotch();
        }
    }
}
