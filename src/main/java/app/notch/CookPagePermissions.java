package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.UserManager;
import android.util.Log;

public final class CookPagePermissions {
    public Activity activity;

    public CookPagePermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns null if the service lookup or the prefs lookup throws, so callers must handle a null
     * result.
     */
    public SharedPreferences getPermissionPrefs() {
        try {
            UserManager userManager = activity.getSystemService(UserManager.class);
            // Device-protected storage is used unless the user is known to be unlocked
            Context storageContext = (userManager != null && userManager.isUserUnlocked())
                ? activity : activity.createDeviceProtectedStorageContext();
            return storageContext.getSharedPreferences("PERMISSION", Context.MODE_MULTI_PROCESS);
        } catch (Exception exception) {
            Log.e("CookPagePermissions", "original permission history unavailable", exception);
            return null;
        }
    }

    /**
     * Order decides the result: a permission that still shows its rationale sets state back to 1,
     * and a granted one changes nothing. True only when a denied permission with a stored count of
     * at least 1 comes after every one that shows its rationale. An empty array returns false.
     */
    public boolean hasRepeatedDenial(String[] permissions) {
        int state = 0;
        SharedPreferences prefs = getPermissionPrefs();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            if (!CompatHelper.shouldShowPermissionRationale(activity, permission)) {
                if (prefs != null && prefs.getInt(permission, 0) >= 1) {
                    state = 2;
                }
                continue;
            }
            state = 1;
            if (prefs == null) {
                continue;
            }
            int count = prefs.getInt(permission, 0);
            // The stored count stops at 2, so later grants no longer write to prefs.
            if (count < 2) {
                prefs.edit().putInt(permission, count + 1).apply();
            }
        }
        return state == 2;
    }

    public CookPagePermissions() {}

    /** Drops the activity, so a closed helper holds no screen. */
    public void close() {
        activity = null;
    }
}
