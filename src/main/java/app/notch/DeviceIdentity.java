package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import cook.ios27.CookDeviceIdentity;

/**
 * The device identity of the online account (v2 id, trial id, cached membership, auth failures),
 * under the names the main program calls; the derivation and checks are CookDeviceIdentity's.
 */
public final class DeviceIdentity {
    private DeviceIdentity() {
    }

    public static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("cook_online_membership", Context.MODE_PRIVATE);
    }

    /** The "android-v2:" device id; creates the install id on first use. */
    public static String getDeviceIdentity(Context context) throws Exception {
        return CookDeviceIdentity.deviceId(context);
    }

    public static String getDeviceId(Context context) throws Exception {
        return CookDeviceIdentity.deviceId(context);
    }

    /** The trial id (package and Android ID only), or "" when it cannot be derived. */
    public static String buildFallbackId(Context context) {
        try {
            return CookDeviceIdentity.trialDeviceId(context);
        } catch (Exception e) {
            return "";
        }
    }

    /** The Android ID that an older identity was derived from ("" when unreadable). */
    public static String readIdentityState(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId == null ? "" : androidId;
        } catch (Throwable e) {
            return "";
        }
    }

    /** Only a normal Android ID can carry an older identity that the server must migrate. */
    public static boolean isLegacyIdentity(String androidId) {
        return CookDeviceIdentity.isValidAndroidId(androidId);
    }

    /**
     * Clears the session for 401/403, device takeover and device identity errors; returns whether
     * it did.
     */
    public static boolean handleAuthError(int status, Context context, String errorCode, String message) {
        return CookDeviceIdentity.clearOnAuthorizationFailure(context, status, errorCode, message);
    }

    /** Drops the token, WeChat login and cached membership; the install id stays. */
    public static void resetAccountState(Context context, boolean reloginRequired, boolean takenOver) {
        CookDeviceIdentity.clearAuthMembershipAndWechat(context, reloginRequired, takenOver);
    }

    public static boolean isAccountSuspended(Context context) {
        return CookDeviceIdentity.isAccountSuspended(context);
    }

    /** The server-verified membership cache for this device is still valid. */
    public static boolean isMembershipActive(Context context) {
        return CookDeviceIdentity.isOnlineMembershipCacheActive(context);
    }
}
