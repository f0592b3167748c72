/*
 * Acts as a fallback hide: each power connection posts one delayed check on the main thread, set a
 * little after the configured duration. A generation counter means only the latest schedule can
 * act, and a disconnect voids it. When it fires while still charging and not in continuous mode,
 * it calls CookChargingSessionController.forceHideNow by reflection. Any reflective failure is
 * logged or falls back to defaults.
 */
package cook.charging;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public final class CookChargingSafetyTimer {
    private static final String TAG = "CookChargingSafety";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Guarded by the class lock; each connect and disconnect increments it, which voids every
     * earlier scheduled check.
     */
    private static long generation = 0L;

    private CookChargingSafetyTimer() {
    }

    // Fallback hide in case the regular auto hide never ran while still charging.
    public static synchronized void onPowerConnected(Context context) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final long token = ++generation;
        // Worked example: a 5000 ms duration gives 6600 ms; a duration under 1 s is raised to
        // 1000, giving 2600 ms.
        long delay = Math.max(1000L, getDurationMillis(appContext)) + 1600L;
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (CookChargingSafetyTimer.class) {
                    // A later connect or a disconnect since this was posted means this check is
                    // stale.
                    if (token != generation) {
                        return;
                    }
                }
                // Nothing to hide once unplugged, and continuous mode keeps the animation on
                // purpose.
                if (!isCharging(appContext) || isContinuous(appContext)) {
                    return;
                }
                try {
                    Class<?> controllerClass = Class.forName("cook.charging.CookChargingSessionController");
                    Method forceHideNow = controllerClass.getMethod("forceHideNow", Context.class);
                    forceHideNow.invoke(null, appContext);
                    Log.d(TAG, "fallback auto hide requested");
                } catch (Throwable error) {
                    Log.w(TAG, "fallback auto hide failed", error);
                }
            }
        }, delay);
    }

    public static synchronized void onPowerDisconnected() {
        generation++;
    }

    private static long getDurationMillis(Context context) {
        try {
            Class<?> durationClass = Class.forName("cook.charging.CookChargingDuration");
            Method getDurationMillis = durationClass.getMethod("getDurationMillis", Context.class);
            Object value = getDurationMillis.invoke(null, context);
            // A result that is not a Long, or any failure, falls through to the 5000 ms default.
            if (value instanceof Long) {
                return (Long) value;
            }
        } catch (Throwable ignored) {
        }
        return 5000L;
    }

    private static boolean isContinuous(Context context) {
        try {
            Class<?> durationClass = Class.forName("cook.charging.CookChargingDuration");
            Method isContinuous = durationClass.getMethod("isContinuous", Context.class);
            Object value = isContinuous.invoke(null, context);
            // Any failure counts as not continuous, so the fallback hide still runs.
            return value instanceof Boolean && (Boolean) value;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isCharging(Context context) {
        try {
            // Registering a null receiver only returns the sticky battery broadcast and does not
            // register anything.
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery == null) {
                return false;
            }
            int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Charging if plugged into any source, or if the status is charging or full.
            return plugged != 0 || status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
