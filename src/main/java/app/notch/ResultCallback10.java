package app.notch;

public final class ResultCallback10 implements CallCallback {
    public final boolean checkSession;
    public final long sessionId;
    public final BluetoothPanel panel;

    public ResultCallback10(BluetoothPanel bluetoothPanel, boolean z, long j) {
        this.panel = bluetoothPanel;
        this.checkSession = z;
        this.sessionId = j;
    }

    @Override // app.notch.CallCallback
    public final void onResult(Object obj, Exception exc) {
        BluetoothPanel bluetoothPanel = this.panel;
        // Errors are reported whatever the session.
        if (exc != null) {
            bluetoothPanel.reportError(exc);
            return;
        }
        // Success only marks the panel ready when checkSession is set and the session is still
        // current. Otherwise it does nothing.
        if (this.checkSession && bluetoothPanel.isSessionCurrent(this.sessionId)) {
            bluetoothPanel.sessionReady = true;
            NotchFocusController.runOnMain(new StateRunnable2(3, true));
        }
    }
}
