/*
 * hasLegacy decides legacy membership from a suppression flag, a pending flag, an active server
 * membership and legacy premium markers, reading the same online store as CookDeviceIdentity.
 * isGraceActive stamps the start of a single 24-hour grace at the first call that finds a legacy
 * member, and remainingMillis reports the time left from that stamp. The stamp is never reset
 * here; it disappears only when the online store is cleared.
 */
package cook.ios27;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Detects legacy members and tracks their one-time 24h grace period.
 */
public final class CookLegacyMembership {
    private static final String LEGACY_PREFS = "time_pref_key";
    private static final String ONLINE_PREFS = "cook_online_membership";
    private static final String KEY_STARTED_AT = "legacy_grace_started_at";
    private static final String KEY_PENDING = "legacy_lifetime_pending";
    private static final long GRACE_MS = 24L * 60L * 60L * 1_000L;

    private CookLegacyMembership() {
    }

    public static boolean hasLegacy(Context context) {
        if (context == null) {
            return false;
        }
        // Suppression, set by CookDeviceIdentity after an authorization failure, overrides every
        // other marker.
        if (CookDeviceIdentity.isLegacyMembershipSuppressed(context)) {
            return false;
        }
        SharedPreferences online = context.getApplicationContext()
                .getSharedPreferences(ONLINE_PREFS, Context.MODE_PRIVATE);
        // The pending flag counts as legacy even when an active server membership is also stored.
        if (online.getBoolean(KEY_PENDING, false)) {
            return true;
        }
        // An active server membership takes precedence over the legacy flags.
        if (online.getBoolean("server_active", false)
                && "active".equals(
                online.getString("membership_status", ""))) {
            return false;
        }
        SharedPreferences values = context.getSharedPreferences(
                LEGACY_PREFS, Context.MODE_PRIVATE);
        // Either premium flag alone qualifies, while the reward path needs all three confirmations
        // together.
        return values.getBoolean("key_lifetime_premium", false)
                || values.getBoolean("key_manual_premium", false)
                || (values.getBoolean("cook_reward_confirmed", false)
                && values.getBoolean("cook_reward_screenshot_confirmed", false)
                && values.getBoolean("cook_reward_wechat_opened", false));
    }

    public static boolean isGraceActive(Context context) {
        if (!hasLegacy(context)) {
            return false;
        }
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(ONLINE_PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long started = prefs.getLong(KEY_STARTED_AT, 0L);
        // The first qualifying call records now as the start, so the grace begins when it is first
        // checked rather than when the legacy state was set.
        if (started <= 0L) {
            started = now;
            prefs.edit().putLong(KEY_STARTED_AT, started).apply();
        }
        // Example: started at T, true at T plus 23 hours, false at T plus 24 hours; a start in the
        // future, after the clock moves back, also gives false.
        return now >= started && now - started < GRACE_MS;
    }

    public static long remainingMillis(Context context) {
        if (!hasLegacy(context)) {
            return 0L;
        }
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(ONLINE_PREFS, Context.MODE_PRIVATE);
        long started = prefs.getLong(KEY_STARTED_AT, 0L);
        if (started <= 0L) {
            // Called only for its side effect of recording the start time.
            isGraceActive(context);
            started = prefs.getLong(KEY_STARTED_AT, 0L);
        }
        long now = System.currentTimeMillis();
        // Example: 6 hours after the start it returns 64,800,000 ms; before the start or after 24
        // hours it returns 0.
        return now < started ? 0L : Math.max(0L, GRACE_MS - (now - started));
    }

    /**
     * Returns the same fixed Chinese label for any context, including null.
     */
    public static String statusText(Context context) {
        return "旧版永久会员";
    }
}
