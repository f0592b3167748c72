package app.notch;

import android.content.Context;
import android.util.Log;

/** Steps run before the app reads its account state. */
public final class AppHelpers {
    private AppHelpers() {
    }

    /**
     * Makes sure this install has its device identity (created on first use); the stored
     * membership cache is checked against it. A failure is only logged; the caller's check runs
     * either way.
     */
    public static void prepare(Context context) {
        try {
            DeviceIdentity.getDeviceIdentity(context);
        } catch (Exception e) {
            Log.w("AppHelpers", "device identity unavailable", e);
        }
    }
}
