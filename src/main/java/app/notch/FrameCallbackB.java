package app.notch;

/**
 * A task posted to the main thread for NotchFocusController. Kind 0 runs its action only while the
 * service epoch it was created in is still current, so work posted for an earlier service is
 * dropped.
 */
public final class FrameCallbackB implements Runnable {
    public final int kind;
    public final long serviceEpoch;
    public final Runnable action;

    public FrameCallbackB(int kind, long serviceEpoch, Runnable action) {
        this.kind = kind;
        this.serviceEpoch = serviceEpoch;
        this.action = action;
    }

    @Override
    public void run() {
        if (this.serviceEpoch != NotchPageManager.serviceEpoch) {
            return;
        }
        this.action.run();
    }
}
