package app.notch;

import android.view.View;

/**
 * Posted steps of a DrawReadyWatcher: kind 0 asks the root for another pass when the pinned
 * receipt is invalidated, kind 1 gives up when the wait times out, kind 2 runs on the frame commit
 * of the ready popup: the collapsed anchor it covers is hidden and the watcher is released.
 */
public final class FrameCallbackA implements Runnable {
    public final DrawReadyWatcher watcher;
    public final int kind;

    public FrameCallbackA(DrawReadyWatcher watcher, int kind) {
        this.watcher = watcher;
        this.kind = kind;
    }

    @Override
    public void run() {
        DrawReadyWatcher watcher = this.watcher;
        if (watcher.released) {
            return;
        }
        switch (kind) {
            case 0:
                watcher.root.invalidate();
                return;
            case 1:
                watcher.cancel();
                return;
            default:
                if (watcher.isReady()) {
                    watcher.anchorView.setVisibility(View.INVISIBLE);
                }
                watcher.cancel();
        }
    }
}
