package app.notch;

/** Updates the battery view of the island; the scene it belongs to runs its calls. */
public final class BatteryMonitor {
    public final NativeScene host;

    public BatteryMonitor(NativeScene host) {
        this.host = host;
    }
}
