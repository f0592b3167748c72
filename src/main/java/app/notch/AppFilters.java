package app.notch;

import android.content.Context;

/**
 * Default of the per-app notification switch, used until the user stores one.
 */
public final class AppFilters {
    private AppFilters() {
    }

    /**
     * System UI, MiLink and the Mi wallet client are off by default when installed; every other
     * app is on.
     */
    public static boolean defaultEnabled(Context context, String packageName) {
        if (packageName.equals("com.android.systemui") || packageName.equals("com.milink.service") || packageName.equals("com.miui.tsmclient")) {
            try {
                context.getPackageManager().getApplicationInfo(packageName, 0);
                return false;
            } catch (Exception e) {
                // Not installed: on by default.
            }
        }
        return true;
    }
}
