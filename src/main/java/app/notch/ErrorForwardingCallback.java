/*
 * Relays only the error half of a result callback to the controller's onError and ignores the
 * result value. Mode 4 passes on every non-null error, while any other mode drops cancellations,
 * so a cancelled task reports nothing.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class ErrorForwardingCallback implements ResultCallback12 {
    public final CallOverlayController target; public final int mode;
    public ErrorForwardingCallback(CallOverlayController controller, int mode) { this.mode = mode; target = controller; }

    @Override public void onResult(Object result, Exception error) {
        switch (mode) {
            case 4:
                // Mode 4 forwards cancellations too.
                if (error != null) target.onError(error);
                break;
            default:
                if (error != null && !(error instanceof CancellationException)) target.onError(error);
                break;
        }
    }
}
