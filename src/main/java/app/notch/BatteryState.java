package app.notch;

/**
 * One status snapshot for the duo capsule, published by NetworkStateMonitor: battery, cellular
 * and Wi-Fi signal, connectivity and the clock minute. -1 means unknown in every int field.
 */
public final class BatteryState {
    /** Battery percentage. */
    public final int batteryLevel;
    /** Cellular signal level, 0 to 4. */
    public final int cellLevel;
    /** Wi-Fi signal level. */
    public final int signalLevel;
    /** 0 Wi-Fi off, 1 no network known, 2 connecting, 3 validated, 4 no internet. */
    public final int connectivityState;
    public final int subscriptionId;
    /** Minutes since the epoch when the clock is shown, so a new minute is a new state. */
    public final long minute;
    /** 1 a Wi-Fi network is connected, 0 none. */
    public final int wifiState;
    /** 1 plugged in, 0 not. */
    public final int charging;
    /** 0 none, 1 Wi-Fi, 2 mobile data, 3 hotspot. */
    public final int connectionType;

    public BatteryState(int batteryLevel, int cellLevel, int signalLevel, int connectivityState, int subscriptionId,
            long minute, int wifiState, int charging, int connectionType) {
        this.batteryLevel = batteryLevel;
        this.cellLevel = cellLevel;
        this.signalLevel = signalLevel;
        this.connectivityState = connectivityState;
        this.subscriptionId = subscriptionId;
        this.minute = minute;
        this.wifiState = wifiState;
        this.charging = charging;
        this.connectionType = connectionType;
    }

    /** A state without a subscription, as the previews and sample states build it. */
    public BatteryState(int batteryLevel, int cellLevel, int signalLevel, int connectivityState, int connectionType,
            long minute, int wifiState, int charging) {
        this(batteryLevel, cellLevel, signalLevel, connectivityState, -1, minute, wifiState, charging, connectionType);
    }

    /** Everything unknown: the state before the first update. */
    public static BatteryState initial() {
        return new BatteryState(-1, -1, -1, -1, -1, 0L, -1, -1, -1);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BatteryState)) {
            return false;
        }
        BatteryState state = (BatteryState) other;
        return batteryLevel == state.batteryLevel && cellLevel == state.cellLevel && signalLevel == state.signalLevel
                && connectivityState == state.connectivityState && subscriptionId == state.subscriptionId
                && minute == state.minute && wifiState == state.wifiState && charging == state.charging
                && connectionType == state.connectionType;
    }

    @Override
    public int hashCode() {
        int result = batteryLevel;
        result = 31 * result + cellLevel;
        result = 31 * result + signalLevel;
        result = 31 * result + connectivityState;
        result = 31 * result + subscriptionId;
        result = 31 * result + Long.hashCode(minute);
        result = 31 * result + wifiState;
        result = 31 * result + charging;
        return 31 * result + connectionType;
    }
}
