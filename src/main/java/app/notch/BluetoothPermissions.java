package app.notch;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the device has Bluetooth, and whether the Bluetooth page's runtime permissions are held.
 */
public final class BluetoothPermissions {
    private BluetoothPermissions() {
    }

    public static boolean isSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    public static boolean hasPermission(Context context) {
        for (String permission : BluetoothPermissionController.requiredPermissions()) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
