/*
 * Runs one of two permission steps for a BluetoothPermissionController, each only while the
 * controller isAlive. Kind 0 requests the required permissions when some are still missing, and
 * any other kind opens the system app details screen for this app.
 */
package app.notch;

import android.content.Intent;
import android.net.Uri;

public final class PermissionRunnable implements Runnable {
    public final int kind;
    public final BluetoothPermissionController owner;

    public PermissionRunnable(BluetoothPermissionController bluetoothPermissionController, int i) {
        this.kind = i;
        this.owner = bluetoothPermissionController;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                BluetoothPermissionController bluetoothPermissionController = this.owner;
                // A request is made only if ensurePermission returns true and at least one
                // required permission is still missing. resumePending is set before the request is
                // made.
                if (bluetoothPermissionController.isAlive() && AppHolder.ensurePermission(bluetoothPermissionController.activity) && !CookPagePermissions2.hasAllPermissions(bluetoothPermissionController.activity, BluetoothPermissionController.requiredPermissions())) {
                    bluetoothPermissionController.resumePending = true;
                    bluetoothPermissionController.requestPermissions();
                    return;
                }
                return;
            default:
                BluetoothPermissionController bluetoothPermissionController2 = this.owner;
                if (bluetoothPermissionController2.isAlive()) {
                    // The package: URI limits the settings screen to this app's own package name.
                    bluetoothPermissionController2.activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + bluetoothPermissionController2.activity.getPackageName())));
                    return;
                }
                return;
        }
    }
}
