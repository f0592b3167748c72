package app.notch;

/**
 * One battery reading as ChargeTelemetry.buildSnapshot works it out. Missing values are -1
 * (temperature: Integer.MIN_VALUE, power: NaN).
 */
public final class BatterySnapshot {
    /** Percent 0–100. */
    public final int level;
    public final boolean plugged;
    public final boolean charging;
    public final boolean full;
    /** Millivolts. */
    public final int voltage;
    /** Tenths of a degree Celsius. */
    public final int temperature;
    public final int cycleCount;
    public final int currentMa;
    /** Watts. */
    public final float power;
    /** Charge counter in mAh. */
    public final int remainingCapacity;
    /** Minutes until full; 0 when full. */
    public final int remainingMinutes;
    /** Charger limit in watts. */
    public final int chargerPower;
    /** 1 good, 2 overheat, 3 dead, 4 over voltage, 5 cold, 6 failure, 7 unknown. */
    public final int health;
    /** 1 AC, 2 USB, 3 wireless, 4 dock, 5 unplugged. */
    public final int source;
    /** True when the level could be read. */
    public final boolean valid;

    public BatterySnapshot(int level, boolean plugged, boolean charging, boolean full, int voltage,
                           int temperature, int cycleCount, int currentMa, float power,
                           int remainingCapacity, int remainingMinutes, int chargerPower, int health,
                           int source) {
        this.level = level;
        this.plugged = plugged;
        this.charging = charging;
        this.full = full;
        this.voltage = voltage;
        this.temperature = temperature;
        this.cycleCount = cycleCount;
        this.currentMa = currentMa;
        this.power = power;
        this.remainingCapacity = remainingCapacity;
        this.remainingMinutes = remainingMinutes;
        this.chargerPower = chargerPower;
        this.health = health;
        this.source = source;
        this.valid = level >= 0;
    }
}
