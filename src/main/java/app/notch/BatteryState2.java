/*
 * Reads battery state from the sticky battery-changed broadcast, or the capacity percentage from
 * BatteryManager. fromContext fetches the sticky intent, fromIntent checks it and its four extras,
 * and the constructor turns the raw numbers into a percentage with charging and full flags. A
 * missing or invalid value throws IllegalStateException rather than yielding a default.
 */
package app.notch;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public final class BatteryState2 {
    public final boolean full;
    public final boolean charging;
    public final int level;

    public BatteryState2(int plugged, int status, int rawLevel, int scale) {
        // Multiplying as a long keeps rawLevel * 100 from overflowing; for example, level 45 of
        // scale 50 gives 4500 / 50 = 90.
        level = (int) ((rawLevel * 100L) / scale);
        // Any nonzero plugged source counts as charging, whatever the status says; status 2 and 5
        // are BatteryManager's charging and full codes.
        charging = plugged != 0 || status == 2 || status == 5;
        full = charging && (status == 5 || level >= 100);
    }

    public static int readCapacity(Context context) {
        BatteryManager batteryManager = context.getSystemService(BatteryManager.class);
        if (batteryManager == null) {
            throw new IllegalStateException("Actual BatteryManager is absent");
        }
        // Property 4 is BatteryManager's capacity percentage; a value outside 0 to 100 means the
        // device did not report it.
        int capacity = batteryManager.getIntProperty(4);
        if (capacity < 0 || capacity > 100) {
            throw new IllegalStateException("Actual BatteryManager capacity is unavailable");
        }
        return capacity;
    }

    public static BatteryState2 fromIntent(Intent intent) {
        if (intent == null || !"android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
            throw new IllegalStateException("Actual sticky BATTERY_CHANGED is absent");
        }

        String[] requiredFields = {"plugged", "status", "level", "scale"};

        for (String field : requiredFields) {
            if (!intent.hasExtra(field)) {
                throw new IllegalStateException(StringFormatter.format("Actual battery field is absent: ", field));
            }
        }
        int plugged = intent.getIntExtra("plugged", -1);
        int status = intent.getIntExtra("status", -1);
        int level = intent.getIntExtra("level", -1);
        int scale = intent.getIntExtra("scale", -1);

        // Status must be one of BatteryManager's codes 1 to 5, and scale must be positive so the
        // constructor's division is defined.
        if (plugged < 0 || status < 1 || status > 5 || scale <= 0
                || level < 0 || level > scale) {
            throw new IllegalStateException("Actual battery fields are invalid");
        }
        return new BatteryState2(plugged, status, level, scale);
    }


    public static BatteryState2 fromContext(Context owner) {
        // Passing a null receiver returns the current sticky broadcast without registering
        // anything.
        return fromIntent(owner.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED")));
    }
}
