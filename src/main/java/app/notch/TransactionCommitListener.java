/*
 * Runs when a SurfaceControl transaction commits. It removes a retired window scan from the
 * watcher's pending list and clears the watcher's running flag. If a restart was requested and
 * listeners remain, it then refreshes the watcher.
 */
package app.notch;

import android.util.Log;
import android.view.SurfaceControl;

import java.util.ArrayList;

public final class TransactionCommitListener implements SurfaceControl.TransactionCommittedListener {

    public final WindowScan retiredWindow;
    public final AccessibilityWindowWatcher outer;

    public TransactionCommitListener(AccessibilityWindowWatcher outer, WindowScan retiredWindow) {
        this.outer = outer;
        this.retiredWindow = retiredWindow;
    }

    public final void onTransactionCommitted() {
        AccessibilityWindowWatcher parent = outer;
        WindowScan window = retiredWindow;
        ArrayList<WindowScan> pending = parent.pendingItems;
        // If the window is no longer pending, nothing happens, so a repeated commit callback has
        // no effect.
        if (pending.contains(window)) {
            try {
                window.remove();
                pending.remove(window);
            } catch (RuntimeException exception) {
                Log.w("CookWindowSurfaceParent", "retired window cleanup failed", exception);
            }
            parent.running = false;
            if (parent.restartPending && !parent.listeners.isEmpty()) {
                parent.restartPending = false;
                parent.refresh();
            }
        }
    }
}
