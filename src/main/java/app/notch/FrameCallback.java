package app.notch;

import android.view.Choreographer;

/** Runs the side windows' deferred notch refresh on the next frame. */
public final class FrameCallback implements Choreographer.FrameCallback {
    public final SideWindowManager owner;

    public FrameCallback(SideWindowManager owner) {
        this.owner = owner;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // Cleared first, so updateNotch can post the next frame callback itself.
        owner.frameCallbackPosted = false;
        if (!owner.closed) {
            owner.updateNotch();
        }
    }
}
