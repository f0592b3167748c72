package app.notch;

/**
 * The overlay's deferred hide, chosen by kind: 9 finishes the hide once (the shared flag guards
 * the frame-commit, timeout and fallback posts), 10 is the frame-commit callback that posts the
 * hide task to the overlay handler.
 */
public final class IslandWidthRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public IslandWidthRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 9: {
                boolean[] done = (boolean[]) target;
                if (done[0]) {
                    return;
                }
                done[0] = true;
                NotchOverlayManager.handler.removeCallbacks(this);
                // A hide that was cancelled or replaced meanwhile leaves the state alone.
                if (!NotchOverlayManager.hideScheduled || NotchOverlayManager.hideTask != this) {
                    return;
                }
                NotchOverlayManager.hideScheduled = false;
                NotchOrientation.enabled = false;
                NotchOrientation.scheduleRefresh();
                return;
            }
            default:
                NotchOverlayManager.handler.post((Runnable) target);
                return;
        }
    }
}
