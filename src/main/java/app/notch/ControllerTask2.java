/*
 * A Runnable that acts on a BluetoothSession according to its mode. Mode 0 re-checks the session
 * on the main thread and may show the page, stop the session or notify the device. Any other mode
 * hides the Bluetooth page.
 */
package app.notch;

public final class ControllerTask2 implements Runnable {
    public final int mode;
    public final BluetoothSession target;

    public ControllerTask2(final BluetoothSession controllerPage, final int mode) {
        this.mode = mode;
        this.target = controllerPage;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                this.target.hideBluetoothPage();
                break;
            }
            case 0: {
                final BluetoothSession target = this.target;
                BluetoothSession.assertMainThread();
                if (target.isReady()) {
                    // The page is shown when any one check fails: page not shown, no bridge, no
                    // Bluetooth permission, notch not ready, or mode not allowed.
                    if ((!target.isBluetoothShown() || target.bridge == null || !target.bridge.hasBluetoothPermission() || !target.host.config.isNotchReady() || !target.host.config.isModeAllowed(false))) {
                        target.showPage();
                    }
                    // This reads as (active and lock screen not allowed) or a stay of 0 seconds,
                    // so a zero stay stops even an inactive session.
                    if (target.active && !target.isLockScreenAllowed() || target.getStayDurationSeconds() == 0) {
                        target.stopSession();
                    }
                    if (target.bridge != null) {
                        BluetoothMonitor.checkMainThread();
                        if (target.bridge.isAccessibilityActive()) {
                            target.bridge.notifyDevice(1, null);
                        }
                    }
                }
                break;
            }
        }
    }
}
