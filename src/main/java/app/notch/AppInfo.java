package app.notch;

/**
 * The app's version and the device's SDK level, as put into a crash or process-exit report.
 */
public final class AppInfo {
    public final int sdkInt;
    public final String versionName;
    public final long versionCode;

    public AppInfo(int sdkInt, String versionName, long versionCode) {
        this.sdkInt = sdkInt;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }
}
