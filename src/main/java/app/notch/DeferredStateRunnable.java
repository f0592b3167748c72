/*
 * Posted work that applies a deferred CameraMonitor update only if its token is still current.
 * Mode 0 commits the next frame and clears the pending one; any other mode clears the pending
 * label and marks the monitor not ready. Both modes then refresh.
 */
package app.notch;

public final class DeferredStateRunnable implements Runnable {
    public final int mode;
    public final CameraMonitor owner;
    public final long token;

    public DeferredStateRunnable(CameraMonitor owner, long token, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.token = token;
    }

    @Override
    public final void run() {
        if (mode == 0) {
            long tok = token;
            CameraMonitor self = owner;
            if (self.isCurrent(tok)) {
                self.pendingFrame = null;
                self.committedFrame = self.nextFrame;
                self.refresh();
            }
        } else {
            long tok = token;
            CameraMonitor self = owner;
            if (self.isCurrent(tok)) {
                self.pendingLabel = null;
                self.ready = Boolean.FALSE;
                self.refresh();
            }
        }
    }
}
