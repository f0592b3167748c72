/*
 * Callback for one Bluetooth session step. An error goes to the session's error report. Success
 * acts only when session checking is on and the session id is still current. It then sets notified
 * and posts a StateRunnable2 to the main thread; in every other case it does nothing.
 */
package app.notch;

public final class ResultCallback10 implements CallCallback {
    public final boolean checkSession;
    public final long sessionId;
    public final BluetoothSession panel;

    public ResultCallback10(BluetoothSession bluetoothPanel, boolean checkSession, long sessionId) {
        this.panel = bluetoothPanel;
        this.checkSession = checkSession;
        this.sessionId = sessionId;
    }

    @Override // app.notch.ResultCallback12
    public final void onResult(Object result, Exception exc) {
        BluetoothSession bluetoothPanel = this.panel;
        if (exc != null) {
            bluetoothPanel.reportError(exc);
            return;
        }
        if (this.checkSession && bluetoothPanel.isCurrentSession(this.sessionId)) {
            bluetoothPanel.notified = true;
            NotchFocusController.runOnMain(new StateRunnable2(3, true));
        }
    }
}
