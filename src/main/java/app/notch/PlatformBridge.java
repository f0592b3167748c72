package app.notch;

/**
 * Holds the random source chosen once for this device when the class loads.
 */
public abstract class PlatformBridge {

    public static final RandomSourceBase bridge;

    // Picked once by SDK level: below 34 gets the legacy source; an unknown level (null) gets the modern one.
    static {
        Integer sdkInt = VersionInfo.SDK_INT;
        bridge = sdkInt != null && sdkInt.intValue() < 34
            ? new LegacyRandomSource()
            : new ModernRandomSource();
    }

    public PlatformBridge() {}

    public PlatformBridge(int i) {}
}
