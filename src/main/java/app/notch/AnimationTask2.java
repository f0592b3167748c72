/*
 * Scheduled callbacks that either end a BluetoothSession or trigger its switch handling. Each acts
 * only while the token it carries still matches the session's current state, so a task that runs
 * late, from an earlier session or refresh, does nothing beyond clearing its timeout field.
 */
package app.notch;

import android.view.View;

/**
 * Delayed callback for a BluetoothSession. kind picks the action, and token ties the task to the
 * session or refresh that scheduled it.
 */
public final class AnimationTask2 implements Runnable {
    public final int kind;
    public final BluetoothSession owner;
    public final long token;

    public AnimationTask2(BluetoothSession bluetoothPanel, long token, int kind) {
        this.kind = kind;
        this.owner = bluetoothPanel;
        this.token = token;
    }

    @Override
    public final void run() {
        // Kinds 0 and 2, and any value other than 1, all take the same path: clear pendingTimeout,
        // then stop the session only when isCurrentSession accepts the token.
        switch (this.kind) {
            case 0:
                BluetoothSession bluetoothPanel = this.owner;
                // Cleared before the token check, so the field is null after every run of this
                // task, whether or not the session is stopped.
                bluetoothPanel.pendingTimeout = null;
                if (bluetoothPanel.isCurrentSession(this.token)) {
                    bluetoothPanel.stopSession();
                    return;
                }
                return;
            case 1:
                BluetoothSession bluetoothPanel2 = this.owner;
                bluetoothPanel2.stateTimeout = null;
                if (bluetoothPanel2.isReady()) {
                    long longValue = this.token;
                    // Here the token is the lastRefreshTime captured when the task was scheduled.
                    // For example, a task scheduled at refresh 500 does nothing once
                    // lastRefreshTime is 620, and it also does nothing while the root layout is
                    // not visible.
                    if (longValue == bluetoothPanel2.lastRefreshTime && (bluetoothPanel2.views.rootLayout.getVisibility() == View.VISIBLE)) {
                        bluetoothPanel2.handleSwitch();
                    }
                    return;
                }
                return;
            case 2:
                BluetoothSession bluetoothPanel3 = this.owner;
                bluetoothPanel3.pendingTimeout = null;
                if (bluetoothPanel3.isCurrentSession(this.token)) {
                    bluetoothPanel3.stopSession();
                    return;
                }
                return;
            default:
                BluetoothSession bluetoothPanel4 = this.owner;
                bluetoothPanel4.pendingTimeout = null;
                if (bluetoothPanel4.isCurrentSession(this.token)) {
                    bluetoothPanel4.stopSession();
                    return;
                }
                return;
        }
    }
}
