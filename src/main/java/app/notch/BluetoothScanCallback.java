/*
 * Handles the outcome of an asynchronous call for a BluetoothSession: stale or cancelled outcomes
 * are dropped, errors are reported and reset the session, and a success may arm a new delayed
 * state timeout.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class BluetoothScanCallback implements CallCallback {
    public final BluetoothSession scanner;
    public final long scanId;
    public final long requestId;

    public BluetoothScanCallback(BluetoothSession scan, long scanId, long requestId) {
        this.scanner = scan;
        this.scanId = scanId;
        this.requestId = requestId;
    }

    @Override
    public final void onResult(Object unit, Exception error) {
        BluetoothSession panel = this.scanner;
        long scanId = this.scanId;
        long requestId = this.requestId;
        boolean alive = panel.isReady();
        // scanId and requestId are captured at construction and must still match the session's
        // generation and lastRefreshTime; otherwise a newer scan or refresh owns the session and
        // this outcome is ignored.
        if (!alive || panel.generation != scanId || panel.lastRefreshTime != requestId) {
            return;
        }
        if (error instanceof CancellationException) {
            return;
        }
        if (error != null) {
            panel.reportError(error);
            panel.resetSession();
            return;
        }
        alive = panel.isReady();
        if (!alive) {
            return;
        }
        ViewSlot layout = panel.host.state.expandedSlot(LayoutType.BLUETOOTH);
        if (layout.visibility != 0) {
            return;
        }
        // The old timeout is cancelled before stateTimeout is replaced, and the new task runs
        // after 4000 ms.
        panel.cancelStateTimeout();
        long requestId2 = panel.lastRefreshTime;
        AnimationTask2 task = new AnimationTask2(panel, requestId2, 1);
        panel.stateTimeout = task;
        panel.mainHandler.postDelayed(task, 4000L);
    }
}
