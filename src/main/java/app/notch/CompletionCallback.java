/*
 * Handles the outcome of one of two owner tasks, picked by mode: mode 0 ends the map task and any
 * other mode ends the update task. Both clear the owner's handle first, so a new task can start,
 * and report failures other than cancellation to the host.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class CompletionCallback implements CallCallback {
    public final NavigationIsland owner;
    public final int mode;

    public CompletionCallback(NavigationIsland navigationIsland, int mode) {
        this.mode = mode;
        this.owner = navigationIsland;
    }

    @Override
    public final void onResult(Object obj, Exception exc) {
        int mode = this.mode;
        Void result = (Void) obj;
        switch (mode) {
            case 0:
                NavigationIsland navigationIsland = this.owner;
                navigationIsland.mapTask = null;
                // Success and cancellation are both silent for the map task; only other exceptions
                // reach reportError.
                if (exc == null || (exc instanceof CancellationException)) {
                    return;
                }
                navigationIsland.host.reportError(exc);
                return;
            default:
                NavigationIsland navigationIsland2 = this.owner;
                navigationIsland2.updateTask = null;
                if (exc == null) {
                    // Only a successful update posts a follow-up to the main thread; the map task
                    // posts nothing on success.
                    NotchFocusController.runOnMain(new StateRunnable2(4, true));
                    return;
                } else {
                    if (exc instanceof CancellationException) {
                        return;
                    }
                    navigationIsland2.host.reportError(exc);
                    return;
                }
        }
    }
}
