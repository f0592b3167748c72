/*
 * Handles completion of a DisplayController task tagged with a generation token. pendingTask is
 * cleared only if the token is still the controller's generation, and failures other than
 * CancellationException go to errors.onFailure. Kind 0 additionally handles a pending restart
 * after a successful run.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class VoidCallback implements CallCallback {
    public final int kind;
    public final DisplayController owner;
    public final long token;
    public VoidCallback(DisplayController owner, long token, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.token = token;
    }

    @Override
    public final void onResult(Object result, Exception exc) {
        switch (kind) {
            case 0:
                DisplayController displayController = owner;
                if (displayController.generation == token) displayController.pendingTask = null;
                if (exc == null) {
                    // Only the current generation may take the restart, so an old task finishing
                    // late cannot use up a restart meant for a newer one. The reset runs 120 ms
                    // later as ResetRunnable kind 2.
                    if (displayController.generation == token && displayController.restartPending) {
                        displayController.restartPending = false;
                        displayController.handler.postDelayed(new ResetRunnable(displayController, 2), 120L);
                    }
                } else if (!(exc instanceof CancellationException)) displayController.errors.onFailure(exc);
                break;
            default:
                DisplayController displayController2 = owner;
                if (displayController2.generation == token) displayController2.pendingTask = null;
                // A CancellationException is not passed to errors.onFailure.
                if (exc != null && !(exc instanceof CancellationException))
                    displayController2.errors.onFailure(exc);
                break;
        }
    }
}
