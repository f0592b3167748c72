package app.notch;

import cook.display.CookOrientationRootLayout;

/**
 * A task posted to the main thread for NotchFocusController. Kind 0 runs its action only while the
 * service epoch it was created in is still current, so work posted for an earlier service is
 * dropped. Kind 1 is a root layout's frame-commit callback during an orientation switch: it records
 * the generation as committed while that commit is still the one the layout waits for.
 */
public final class FrameCallbackB implements Runnable {
    public final int kind;
    public final long serviceEpoch;
    public final Runnable action;
    public final CookOrientationRootLayout layout;

    public FrameCallbackB(int kind, long serviceEpoch, Runnable action) {
        this.kind = kind;
        this.serviceEpoch = serviceEpoch;
        this.action = action;
        this.layout = null;
    }

    /** Always kind 1; serviceEpoch holds the transition generation. */
    public FrameCallbackB(CookOrientationRootLayout layout, long generation) {
        this.kind = 1;
        this.serviceEpoch = generation;
        this.action = null;
        this.layout = layout;
    }

    @Override
    public void run() {
        if (this.kind == 1) {
            if (this.layout.lastDrawGeneration == this.serviceEpoch) {
                this.layout.committedGeneration = this.serviceEpoch;
            }
            return;
        }
        if (this.serviceEpoch != NotchPageManager.serviceEpoch) {
            return;
        }
        this.action.run();
    }
}
