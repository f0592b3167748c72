/*
 * Takes a one-off battery reading from the sticky battery-changed broadcast and from
 * BatteryManager, and stores it in an immutable value. read prefers an intent supplied by the
 * caller and otherwise fetches the sticky one. It then queries each BatteryManager property in its
 * own try block, so one failure does not lose the others. Intent extras fill the remaining fields
 * through getIntExtraOrMin.
 */
package app.notch;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;

/**
 * Immutable snapshot of the battery state. Numeric fields that the OS does
 * not provide are reported as {@link Integer#MIN_VALUE}, except the charge
 * time remaining, which is reported as -1.
 */
public final class BatteryStatus {

    public final int level;
    public final int scale;
    public final int status;
    public final int plugged;
    public final int health;
    public final int voltage;
    public final int temperature;
    public final int cycleCount;

    public final int chargeCounter;
    public final int currentNow;
    public final long energyCounter;

    public final int maxChargingCurrent;
    public final int maxChargingVoltage;

    public final long chargeTimeRemaining;

    /**
     * Taken from SystemClock.elapsedRealtime, so it counts milliseconds since boot. It can be
     * compared only with other readings from the same boot, not with wall-clock time.
     */
    public final long timestamp;

    public BatteryStatus(
            int level,
            int scale,
            int status,
            int plugged,
            int health,
            int voltage,
            int temperature,
            int cycleCount,
            int chargeCounter,
            int currentNow,
            long energyCounter,
            int maxChargingCurrent,
            int maxChargingVoltage,
            long chargeTimeRemaining,
            long timestamp) {
        this.level = level;
        this.scale = scale;
        this.status = status;
        this.plugged = plugged;
        this.health = health;
        this.voltage = voltage;
        this.temperature = temperature;
        this.cycleCount = cycleCount;
        this.chargeCounter = chargeCounter;
        this.currentNow = currentNow;
        this.energyCounter = energyCounter;
        this.maxChargingCurrent = maxChargingCurrent;
        this.maxChargingVoltage = maxChargingVoltage;
        this.chargeTimeRemaining = chargeTimeRemaining;
        this.timestamp = timestamp;
    }

    /**
     * Reads the current battery state. Any property whose platform call
     * throws is reported with its fallback value instead.
     */
    public static BatteryStatus read(Context context, Intent batteryChangedIntent) {
        Intent intent = batteryChangedIntent;
        if (intent == null) {
            try {
                // Passing a null receiver registers nothing and returns the current sticky battery
                // broadcast, or null if none exists.
                intent = context.registerReceiver(null,
                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            } catch (RuntimeException ignored) {
                intent = null;
            }
        }

        BatteryManager bm = null;
        try {
            // bm may stay null, and every BatteryManager query below checks for that and keeps its
            // fallback.
            bm = context.getSystemService(BatteryManager.class);
        } catch (RuntimeException ignored) {
            // Continue with whatever the sticky intent can give us.
        }

        int chargeCounter = Integer.MIN_VALUE;
        if (bm != null) {
            try {
                chargeCounter = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
            } catch (RuntimeException ignored) {
                chargeCounter = Integer.MIN_VALUE;
            }
        }
        // The intent's "charge_counter" extra is read only when BatteryManager gave no value,
        // which includes the case where bm is null.
        if (chargeCounter == Integer.MIN_VALUE && intent != null) {
            chargeCounter = intent.getIntExtra("charge_counter", Integer.MIN_VALUE);
        }

        // The field is a long, yet its fallback is Integer.MIN_VALUE, the class's documented
        // marker. A Long.MIN_VALUE reply from the platform is treated as unsupported and keeps
        // that marker.
        long energyCounter = Integer.MIN_VALUE;
        if (bm != null) {
            try {
                long value = bm.getLongProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER);
                if (value != Long.MIN_VALUE) {
                    energyCounter = value;
                }
            } catch (RuntimeException ignored) {
                energyCounter = Integer.MIN_VALUE;
            }
        }

        long chargeTimeRemaining = -1;
        // computeChargeTimeRemaining exists only from API 28 (P), so older devices keep -1.
        if (bm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                chargeTimeRemaining = bm.computeChargeTimeRemaining();
            } catch (RuntimeException ignored) {
                chargeTimeRemaining = -1;
            }
        }

        // Unlike the charge counter, the current has no intent fallback.
        int currentNow = Integer.MIN_VALUE;
        if (bm != null) {
            try {
                currentNow = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
            } catch (RuntimeException ignored) {
            }
        }

        // Arguments must follow the constructor's parameter order, with the sticky-intent extras
        // first and the BatteryManager values interleaved where the constructor expects them.
        return new BatteryStatus(
                getIntExtraOrMin(intent, BatteryManager.EXTRA_LEVEL),
                getIntExtraOrMin(intent, BatteryManager.EXTRA_SCALE),
                getIntExtraOrMin(intent, BatteryManager.EXTRA_STATUS),
                getIntExtraOrMin(intent, BatteryManager.EXTRA_PLUGGED),
                getIntExtraOrMin(intent, BatteryManager.EXTRA_HEALTH),
                getIntExtraOrMin(intent, BatteryManager.EXTRA_VOLTAGE),
                getIntExtraOrMin(intent, BatteryManager.EXTRA_TEMPERATURE),
                getIntExtraOrMin(intent, "android.os.extra.CYCLE_COUNT"),
                chargeCounter,
                currentNow,
                energyCounter,
                getIntExtraOrMin(intent, "max_charging_current"),
                getIntExtraOrMin(intent, "max_charging_voltage"),
                chargeTimeRemaining,
                SystemClock.elapsedRealtime());
    }

    public static int getIntExtraOrMin(Intent intent, String key) {
        // A null intent or an absent key yields Integer.MIN_VALUE, so callers can tell "not
        // reported" apart from a real zero.
        if (intent == null || !intent.hasExtra(key)) return Integer.MIN_VALUE;
        return intent.getIntExtra(key, Integer.MIN_VALUE);
    }
}
