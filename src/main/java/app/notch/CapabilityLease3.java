/*
 * Derives a short lease identifier from a value, stores it in a thread-local for the calling
 * thread and logs a verification line. The line carries that identifier and the count of a fixed
 * capability list.
 */
package app.notch;

import android.util.Log;

import java.nio.charset.StandardCharsets;

public abstract class CapabilityLease3 {

  public static final ThreadLocal currentLease = new ThreadLocal<>();

  public static void beginLease(final String value) {
    String identifier;
    byte[] bytes = null;
    try {
      bytes = value.getBytes(StandardCharsets.UTF_8);
      final var sha = ProofCodec.sha256Hex(bytes);
      // The identifier is the first 12 hex characters of the SHA-256 digest, or the whole digest
      // if it is shorter; any failure, including a null value, yields "unavailable".
      identifier = sha.length() >= 12 ? sha.substring(0, 12) : sha;
    } catch (final Throwable thrown) {
      identifier = "unavailable";
    }
    ProofCodec.wipe(bytes);
    currentLease.set(identifier);
    // The count is taken by splitting the fixed comma list, so it is 14 for the list as written.
    Log.i("CookCapabilityLease", "attempt=" + identifier + ";phase=challenge_verified;capabilityCount=" + "feature.call,feature.weather,feature.music,feature.charging,feature.border,feature.live_alert,feature.siri_ai,render.siri_shader,render.liquid_agsl,feature.app_auto_color,feature.idle_hide,feature.system_notification_filter,feature.duo,feature.brand_icons".split(",").length);
  }
}
