/*
 * Lets one waiter withdraw from a QuickPermissionGate's pending callbacks on the main thread. Its
 * callback is told it was cancelled, and the whole gate fails once the last waiter leaves before
 * the gate has finished.
 */
package app.notch;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

public final class  InitializationWaiter implements Cancelable {
    public final QuickPermissionGate owner;
    public CompletionAdapter callback;

    public InitializationWaiter(final QuickPermissionGate controller, final CompletionAdapter callback) {
        this.owner = controller;
        this.callback = callback;
    }

    @Override
    public final void cancel() {
        final QuickPermissionGate controller = this.owner;
        NotificationPanelView.checkMainThread();
        // A null callback means this waiter has already cancelled, so a second cancel does
        // nothing.
        if (this.callback != null) {
            try {
                final CancellationException exception = new CancellationException("Initialization waiter cancelled");
                final CompletionAdapter previousCallback = this.callback;
                // Cleared before onResult runs, so a cancel re-entered from inside the callback
                // finds null and returns.
                this.callback = null;
                ((ArrayList) controller.callbacks).remove(this);
                if (previousCallback != null) {
                    previousCallback.onResult(null, exception);
                }
            } finally {
                // Sits in finally, so the gate is checked even if onResult throws.
                if (!controller.finished && ((ArrayList) controller.callbacks).isEmpty()) {
                    controller.finishWithError(new CancellationException("Initialization cancelled"));
                }
            }

        }
    }
}
