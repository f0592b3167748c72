/*
 * Immutable snapshot of device build fields plus app version, name and a timestamp, taken once in
 * the constructor with each string clipped to a fixed length and the numbers floored at zero.
 */
package app.notch;

import android.os.Build;

public final class DeviceFingerprint {
   public final String manufacturer;
   public final String brand;
   public final String model;
   public final String osVersion;
   public final int versionCode;
   public final String buildDisplay;
   public final String appName;
   public final long timestampMillis;

   public DeviceFingerprint(int versionCode, String appName, long timestampMillis) {
      String buildManufacturer = Build.MANUFACTURER;
      String buildBrand = Build.BRAND;
      String buildModel = Build.MODEL;
      String release = Build.VERSION.RELEASE;
      String display = Build.DISPLAY;
      // Each field has its own limit: 80 for manufacturer, brand and app name, 120 for model, 40
      // for OS release and 160 for build display.
      this.manufacturer = CrashReportUtils.truncate(80, buildManufacturer);
      this.brand = CrashReportUtils.truncate(80, buildBrand);
      this.model = CrashReportUtils.truncate(120, buildModel);
      this.osVersion = CrashReportUtils.truncate(40, release);
      // Negative version codes and timestamps are clamped to 0, so -5 becomes 0.
      this.versionCode = Math.max(0, versionCode);
      this.buildDisplay = CrashReportUtils.truncate(160, display);
      this.appName = CrashReportUtils.truncate(80, appName);
      this.timestampMillis = Math.max(0L, timestampMillis);
   }
}
