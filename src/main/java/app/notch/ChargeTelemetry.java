/*
 * Turns one raw BatteryStatus reading into a BatterySnapshot, cleaning each field and deriving
 * charge state, power, time to full and a capacity estimate. One shared instance is kept because
 * state carries over between calls: the zero-current timer, the unit-learning window and the last
 * energy sample used for power. The learned current unit and the unsupported flag live in
 * SharedPreferences and are reset when the build fingerprint changes. Full-capacity samples
 * accumulate in the same store. normalizeCurrent is called from the synchronized buildSnapshot,
 * which guards that state.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;

/**
 * 充电数据采样与校准单例：把一次电池状态读数换算成 UI 使用的快照，
 * 并在充电时学习电流读数的单位（mA 或 µA）。
 */
public final class ChargeTelemetry {
    /**
     * Created lazily by getInstance under the class lock.
     */
    public static ChargeTelemetry instance;

    public static synchronized ChargeTelemetry getInstance(Context context) {
        if (instance == null) instance = new ChargeTelemetry(context);
        return instance;
    }

    public final SharedPreferences prefs;
    /**
     * Learned current unit: 0 unknown, 1 readings in microamps (divided by 1000), 2 readings
     * already in milliamps.
     */
    public int currentUnit;
    /**
     * Set after current stays zero for 10 s while charging; zero readings then yield -1.
     */
    public boolean currentUnsupported;
    /**
     * Start of a run of zero readings while charging, or -1 when no run is active.
     */
    public long zeroSince = -1;
    /**
     * Unit-learning window: start time (-1 when none), the counter value at the start, and the
     * current sum and sample count gathered since then.
     */
    public long windowStartTime = -1;
    public int windowStartFrames;
    public double currentSum;
    public int sampleCount;
    /**
     * Baseline for the power calculation: timestamp (-1 when none) and energy counter of the last
     * sample used.
     */
    public long lastSampleTime = -1;
    public long lastChargeCounter;
    /**
     * Last computed charging power in watts, NaN when unknown.
     */
    public float powerWatts = Float.NaN;
    // 上次记录满容量样本的时间戳。
    public long lastFullTime = -1;

    public ChargeTelemetry(Context appContext) {
        // applicationContext 可能为 null，此时回退到传入的 context。
        Context ctx = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        String fingerprint = Build.FINGERPRINT;
        prefs = ctx.getSharedPreferences("cook_charging_telemetry_v1", Context.MODE_PRIVATE);
        String storedBuild = prefs.getString("build", null);
        // 系统版本变化后重新学习电流单位。
        if (storedBuild == null || !storedBuild.equals(String.valueOf(fingerprint))) {
            prefs.edit()
                    .putString("build", String.valueOf(fingerprint))
                    .remove("current_unit")
                    .remove("current_unsupported")
                    .apply();
        }
        // Zero means the unit has still to be learned.
        currentUnit = prefs.getInt("current_unit", 0);
        currentUnsupported = prefs.getBoolean("current_unsupported", false);
    }

    /**
     * Returns the absolute current in mA, or -1 when it is missing, unusable or above 30000 mA;
     * counter is the charge counter in mAh from buildSnapshot, or -1.
     */
    public final int normalizeCurrent(BatteryStatus status, boolean charging, int counter) {
        // Integer.MIN_VALUE marks a missing reading.
        if (status.currentNow == Integer.MIN_VALUE) return -1;
        // The sign is dropped, so charging and discharging readings are handled alike.
        long raw = Math.abs((long) status.currentNow);
        SharedPreferences p = prefs;
        if (raw == 0) {
            // A zero reading ends the learning window, so learning restarts with the next nonzero
            // sample.
            windowStartTime = -1;
            if (!charging) {
                zeroSince = -1;
                // While not charging, zero is a valid reading unless the device is already flagged
                // unsupported.
                if (currentUnsupported) return -1;
                return 0;
            }
            // 充电时电流持续 10 秒为 0：判定设备不支持电流读数。
            if (zeroSince < 0) zeroSince = status.timestamp;
            // Example: zeros from t=0 ms to t=10000 ms set the flag, and it is persisted so it
            // survives a restart.
            if (status.timestamp - zeroSince >= 10_000 && !currentUnsupported) {
                currentUnsupported = true;
                PreferenceUtils.putBooleanPreference(p, "current_unsupported", true);
                return -1;
            }
            return -1;
        }
        // A nonzero reading shows current is readable, so any earlier unsupported flag is cleared
        // in memory and in storage.
        zeroSince = -1;
        if (currentUnsupported) {
            currentUnsupported = false;
            p.edit().remove("current_unsupported").apply();
        }
        // 充电时用电流均值与计数器增长速率之比推断电流单位。
        if (charging && currentUnit == 0 && counter > 0) {
            // A timestamp earlier than the window start also restarts the window.
            if (windowStartTime < 0 || status.timestamp < windowStartTime) {
                windowStartTime = status.timestamp;
                windowStartFrames = counter;
                currentSum = 0;
                sampleCount = 0;
            }
            currentSum += raw;
            sampleCount++;
            long elapsed = status.timestamp - windowStartTime;
            int frames = counter - windowStartFrames;
            // Waits for at least two minutes and 5 mAh of counter growth before judging.
            if (elapsed >= 120_000 && frames >= 5) {
                double average = currentSum / sampleCount;
                // expected is the mean mA implied by counter growth: 10 mAh over 120000 ms is 10 /
                // (1/30 h) = 300 mA. An average raw value of 300000 gives ratio 1000, so unit 1;
                // an average of 300 gives ratio 1, so unit 2.
                double expected = frames / (elapsed / 3_600_000.0);
                double ratio = average / expected;
                // The window closes either way. If the ratio fits neither range, nothing is stored
                // and a new window opens on the next sample.
                windowStartTime = -1;
                int unit = 0;
                if (ratio >= 250 && ratio <= 4000) unit = 1;
                else if (ratio >= 0.25 && ratio <= 4) unit = 2;
                if (unit != 0) {
                    currentUnit = unit;
                    ResourceUtils.putIntPreference(p, "current_unit", currentUnit);
                }
            }
        }
        // With no learned unit, readings of 12000 or more, readings while not charging, and
        // readings below 50 are treated as microamps. A charging reading of 2000 counts as 2000
        // mA, and 1500000 as 1500 mA.
        int resolvedUnit = currentUnit != 0 ? currentUnit
                : raw >= 12_000 || !charging || raw < 50 ? 1 : 2;
        if (resolvedUnit == 1) raw = Math.round(raw / 1000.0);
        // After conversion, values above 30000 mA are rejected.
        if (raw > 30_000) return -1;
        return (int) raw;
    }

    /**
     * Fields that fail validation become -1, or Integer.MIN_VALUE for temperature and NaN for
     * watts.
     */
    public final synchronized BatterySnapshot buildSnapshot(BatteryStatus status) {
        // Example: level 57 with scale 200 gives 28.5, rounded to 29.
        int percent = status.scale > 0 && status.level >= 0 && status.level <= status.scale
                && status.level != Integer.MIN_VALUE
                ? Math.round(status.level * 100f / status.scale)
                : -1;
        boolean plugged = status.plugged != Integer.MIN_VALUE && status.plugged > 0;
        int status2 = status.status;
        // 系统报告已充满；或插电、电量 100% 且不在充电中，也按已满处理。
        boolean full = status2 == BatteryManager.BATTERY_STATUS_FULL
                || plugged && percent >= 100 && status2 != BatteryManager.BATTERY_STATUS_CHARGING;
        // 充电中：未满，且状态为充电，或插电时状态既不是放电也不是未充电。
        boolean charging = !full && (status2 == BatteryManager.BATTERY_STATUS_CHARGING
                || plugged
                && status2 != BatteryManager.BATTERY_STATUS_DISCHARGING
                && status2 != BatteryManager.BATTERY_STATUS_NOT_CHARGING);
        // Normalized to millivolts: values below 100 are taken as volts and multiplied by 1000,
        // values above 100000 as microvolts and divided by 1000, so 4 becomes 4000 and 4200000
        // becomes 4200.
        int voltageMv = status.voltage != Integer.MIN_VALUE && status.voltage > 0
                ? status.voltage < 100 ? status.voltage * 1000 : status.voltage > 100_000
                ? status.voltage / 1000 : status.voltage : -1;
        // Anything outside 2500–5500 mV after that is discarded.
        if (voltageMv < 2500 || voltageMv > 5500) voltageMv = -1;
        // Temperature is kept in tenths of a degree and only within -400 to 1000.
        int temperatureDeciDegrees = status.temperature == Integer.MIN_VALUE
                || status.temperature < -400 || status.temperature > 1000
                ? Integer.MIN_VALUE
                : status.temperature;
        int rawCounter = status.chargeCounter;
        // Normalized to mAh: 50000 or more is taken as µAh, so 3000000 becomes 3000.
        int chargeCounter = rawCounter != Integer.MIN_VALUE && rawCounter > 0
                ? rawCounter >= 50_000 ? rawCounter / 1000 : rawCounter
                : -1;
        // Called after charging is decided, because zero handling and unit learning depend on it.
        int currentMilliamps = normalizeCurrent(status, charging, chargeCounter);
        float watts;
        if (charging && status.energyCounter != Integer.MIN_VALUE && status.energyCounter > 0) {
            // 相邻采样间隔不足 10 秒时沿用上次算出的功率。
            if (lastSampleTime >= 0 && status.timestamp >= lastSampleTime) {
                if (status.timestamp - lastSampleTime >= 10_000) {
                    // Treats the energy counter as nWh: a rise of 10000000 over 10000 ms gives
                    // 10000000 × 3.6 / 10000 / 1000 = 3.6 W. Results outside 0–300 W become NaN.
                    float value = (status.energyCounter - lastChargeCounter) * 3.6f
                            / (status.timestamp - lastSampleTime) / 1_000f;
                    powerWatts = value > 0f && value < 300f ? value : Float.NaN;
                    lastSampleTime = status.timestamp;
                    lastChargeCounter = status.energyCounter;
                }
                watts = powerWatts;
            } else {
                // No usable baseline, either first sample or clock moved back: this sample becomes
                // the baseline and the previous power is reported.
                lastSampleTime = status.timestamp;
                lastChargeCounter = status.energyCounter;
                watts = powerWatts;
            }
        } else {
            // Not charging or no energy counter: drop baseline and power so the next charging
            // session starts fresh.
            lastSampleTime = -1;
            powerWatts = Float.NaN;
            watts = Float.NaN;
        }
        // Fallback while plugged in: mA × mV / 1000000, so 1500 mA at 4000 mV gives 6 W.
        if (Float.isNaN(watts) && currentMilliamps >= 0 && voltageMv > 0 && plugged) {
            watts = currentMilliamps * (float) voltageMv / 1_000_000f;
        }
        // 估算满容量 = 当前容量 × 100 / 电量%。
        int estimatedFullMah = percent >= 20 && chargeCounter > 0
                ? Math.round(chargeCounter * 100f / percent) : -1;
        // 电量 ≥95% 时每 30 分钟最多记录一个满容量样本；样本数达到 20 时按均值折算回 19 个再计入。
        if (percent >= 95 && estimatedFullMah > 0
                && (lastFullTime < 0 || status.timestamp - lastFullTime >= 30 * 60_000L
                || status.timestamp < lastFullTime)) {
            lastFullTime = status.timestamp;
            SharedPreferences statePrefs = prefs;
            int capacityCount = statePrefs.getInt("full_mah_count", 0);
            float capacitySum = statePrefs.getFloat("full_mah_sum", 0f);
            // Example: count 20 with sum 100000 becomes sum 95000 and count 19, and this sample
            // brings the count back to 20.
            if (capacityCount >= 20) {
                capacitySum = capacitySum / capacityCount * 19f; // 均值不变，样本数降为 19
                capacityCount = 19;
            }
            int newCount = capacityCount + 1;
            statePrefs.edit()
                    .putFloat("full_mah_sum", capacitySum + estimatedFullMah)
                    .putInt("full_mah_count", newCount)
                    .apply();
        }
        // 剩余充满：满电=0；优先平台给出的剩余时间，否则按当前电流线性估算。
        int timeToFullMinutes;
        if (full) timeToFullMinutes = 0;
        else if (charging && status.chargeTimeRemaining > 0) {
            // chargeTimeRemaining is in milliseconds and any positive value gives at least one
            // minute, so 30000 ms gives 1.
            timeToFullMinutes = (int) Math.max(1, status.chargeTimeRemaining / 60_000);
        } else if (charging && currentMilliamps > 0 && estimatedFullMah > 0 && chargeCounter > 0
                && estimatedFullMah > chargeCounter) {
            // 超过 1440 分钟（24 小时）视为无效。
            int etaMinutes = Math.max(1, Math.round((estimatedFullMah - chargeCounter) * 60f / currentMilliamps));
            // Example: 2000 mAh still to go at 1000 mA gives 120 minutes.
            timeToFullMinutes = etaMinutes <= 1440 ? etaMinutes : -1;
        } else timeToFullMinutes = -1;
        int chargerMaxWatts = -1;
        // Both limits are taken as micro-units: 9000000 µV and 2000000 µA give 18 W. A result that
        // rounds to 0 is reported as -1.
        if (status.maxChargingCurrent > 0 && status.maxChargingVoltage > 0) {
            if (status.maxChargingCurrent != Integer.MIN_VALUE
                    && status.maxChargingVoltage != Integer.MIN_VALUE) {
                chargerMaxWatts = Math.round(status.maxChargingVoltage / 1_000_000f
                        * (status.maxChargingCurrent / 1_000_000f));
            }
        }
        if (chargerMaxWatts == 0) chargerMaxWatts = -1;
        int cycleCount = status.cycleCount >= 0 && status.cycleCount != Integer.MIN_VALUE
                ? status.cycleCount : -1;
        // Maps platform health constants to snapshot codes 1–6; any other value gives 7.
        int health;
        switch (status.health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                health = 1; break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                health = 2; break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                health = 3; break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                health = 4; break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                health = 6; break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                health = 5; break;
            default:
                health = 7;
        }
        // 5 means not plugged. Wireless is tested first, so a combined source that includes
        // wireless reports 3, and unknown bits fall back to 1.
        int pluggedCode;
        if (status.plugged == Integer.MIN_VALUE || status.plugged <= 0) pluggedCode = 5;
        else if ((status.plugged & BatteryManager.BATTERY_PLUGGED_WIRELESS) != 0) pluggedCode = 3;
        else if ((status.plugged & BatteryManager.BATTERY_PLUGGED_AC) != 0) pluggedCode = 1;
        else if ((status.plugged & BatteryManager.BATTERY_PLUGGED_USB) != 0) pluggedCode = 2;
        else if ((status.plugged & 8) != 0) pluggedCode = 4; // 底座
        else pluggedCode = 1;
        return new BatterySnapshot(percent, plugged, charging, full,
                voltageMv, temperatureDeciDegrees, cycleCount, currentMilliamps, watts,
                chargeCounter, timeToFullMinutes, chargerMaxWatts, health, pluggedCode);
    }

}
