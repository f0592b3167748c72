/*
 * Routes an asynchronous call result to one of four targets chosen by kind. Most kinds act only
 * when the stored token still matches the target's current session or generation. The value is
 * treated as Void, so only the error matters.
 */
package app.notch;

public final class SessionResult implements CallCallback {
    public final int kind;
    public final Object target;
    public final long token;

    public SessionResult(int kind, long token, Object target) {
        this.kind = kind;
        this.target = target;
        this.token = token;
    }

    @Override
    public final void onResult(Object value, Exception error) {
        int kind = this.kind;
        Void ignored = (Void) value;

        switch (kind) {
            case 0: {
                BluetoothSession panel = (BluetoothSession) this.target;
                if (error != null) {
                    panel.reportError(error);
                    return;
                }
                // A success for an older session is dropped; an error is reported whatever the
                // token.
                if (panel.isCurrentSession(this.token)) {
                    panel.notified = true;
                    NotchFocusController.runOnMain(new FocusStateTask(3, true));
                }
                return;
            }
            case 1: {
                TargetHolder wrapper = (TargetHolder) this.target;
                ChargingAlertController controller = (ChargingAlertController) wrapper.target;
                // Kind 1 reacts only to failures; a success needs no action.
                if (controller.isActive() && this.token == controller.generation && error != null) {
                    controller.handleFailure(error);
                }
                return;
            }
            case 2: {
                QuickContentController controller = (QuickContentController) this.target;
                // Kind 2 forwards the token to the controller's main handler whether or not an
                // error occurred.
                controller.mainHandler.post(new TokenDispatchTask(13, this.token, controller));
                return;
            }
            default: {
                FlipHost host = (FlipHost) this.target;
                if (host.isActive() && this.token == host.pendingToken) {
                    // pendingCall is cleared before the error or completion handler runs.
                    host.pendingCall = null;
                    if (error != null) {
                        host.handleError(error);
                    } else {
                        host.complete();
                    }
                }
            }
        }
    }
}
