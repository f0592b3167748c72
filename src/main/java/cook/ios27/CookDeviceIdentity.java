/*
 * Derives a per-install device identifier and keeps the shared-preferences state that decides
 * whether a cached online membership still counts. deviceId reads or creates a random UUID in a
 * no-backup file and mirrors it into preferences. It also upgrades the stored identity version,
 * then hashes the package name, install UUID and Android ID with SHA-256. The mark methods record
 * server migration, verification and WeChat login, while clearOnAuthorizationFailure and
 * clearAuthMembershipAndWechat wipe token, membership and WeChat keys after rejection responses.
 * isOnlineMembershipCacheActive combines those flags, the verified device id, timestamps and
 * network state, and LOCK serialises deviceId so concurrent callers cannot each create an install
 * UUID.
 */
package cook.ios27;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

public final class CookDeviceIdentity {
    /**
     * Stored under KEY_IDENTITY_VERSION; deviceId runs its one-time upgrade whenever the stored
     * value is lower, and the cache check rejects any other value.
     */
    private static final int IDENTITY_VERSION = 2;
    /**
     * Kept in the no-backup files directory, so it is excluded from automatic backup and restore;
     * the preference copy is only a mirror of it.
     */
    private static final String INSTALL_FILE = "cook_install_id_v2";
    private static final long SERVER_CACHE_MAX_AGE_MS = 24L * 60L * 60L * 1000L;
    /**
     * Seven days; a lifetime member's cache may outlive the 24-hour limit up to this age, and only
     * while offline.
     */
    private static final long LIFETIME_OFFLINE_GRACE_MS = 7L * 24L * 60L * 60L * 1000L;
    /**
     * The same file name is used as ONLINE_PREFS in CookLegacyMembership, so both classes read and
     * write one preference store.
     */
    static final String PREFS = "cook_online_membership";
    static final String KEY_IDENTITY_VERSION = "device_identity_version";
    static final String KEY_INSTALL_ID_V2 = "install_id_v2";
    static final String KEY_SERVER_MIGRATED = "device_identity_server_migrated";
    static final String KEY_RELOGIN_REQUIRED = "identity_relogin_required";
    static final String KEY_LAST_VERIFIED = "last_server_verified_at_ms";
    static final String KEY_TRIAL_BACKOFF = "upgrade_trial_backoff_until_ms";
    static final String KEY_ACCOUNT_ACCESS_STATE = "account_access_state";
    static final String KEY_VERIFIED_DEVICE_ID = "last_verified_device_id_v2";
    static final String KEY_LEGACY_SUPPRESSED =
            "legacy_membership_suppressed_until_server_verify";

    /**
     * Guards the whole read-create-upgrade sequence in deviceId so two threads cannot write
     * different install UUIDs.
     */
    private static final Object LOCK = new Object();

    private CookDeviceIdentity() {
    }

    /**
     * readAndroidId returns an empty string when the lookup throws, so an unreadable ID also
     * counts as abnormal here.
     */
    public static boolean hasAbnormalAndroidId(Context context) {
        return !isValidAndroidId(readAndroidId(context.getApplicationContext()));
    }

    // Rejects empty, placeholder, the well-known shared emulator value and all-zero Android IDs.
    public static boolean isValidAndroidId(String value) {
        String normalized = clean(value).toLowerCase(Locale.US);
        if (normalized.isEmpty()
                || "unknown".equals(normalized)
                || "null".equals(normalized)
                || "none".equals(normalized)
                || "nil".equals(normalized)
                || "9774d56d682e549c".equals(normalized)) {
            return false;
        }
        // Past the placeholder checks, any character other than '0' makes the value valid: "0000"
        // returns false, "00a0" returns true.
        for (int i = 0; i < normalized.length(); i++) {
            if (normalized.charAt(i) != '0') {
                return true;
            }
        }
        return false;
    }

    /**
     * Clearing the relogin flag together with setting migrated keeps needsServerMigration from
     * asking again for the current token.
     */
    public static void markServerMigrated(Context context) {
        prefs(context).edit()
                .putBoolean(KEY_SERVER_MIGRATED, true)
                .putBoolean(KEY_RELOGIN_REQUIRED, false)
                .apply();
    }

    /**
     * Records the device id next to the verification time so isOnlineMembershipCacheActive can
     * later reject the cache if the derived id changes; if derivation throws, the stored id is
     * removed and that comparison is then skipped.
     */
    public static void markServerVerified(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit()
                .putLong(KEY_LAST_VERIFIED, System.currentTimeMillis())
                .putBoolean(KEY_RELOGIN_REQUIRED, false);
        try {
            editor.putString(KEY_VERIFIED_DEVICE_ID, deviceId(context));
        } catch (Exception ignored) {
            editor.remove(KEY_VERIFIED_DEVICE_ID);
        }
        editor.apply();
    }

    /**
     * Clears the account pause, the legacy suppression flag and the relogin
     * requirement after a confirmed WeChat login.
     */
    public static void markWechatLoginConfirmed(Context context) {
        prefs(context).edit()
                .remove(KEY_ACCOUNT_ACCESS_STATE)
                .remove(KEY_LEGACY_SUPPRESSED)
                .putBoolean(KEY_RELOGIN_REQUIRED, false)
                .apply();
    }

    /**
     * Migration is wanted only with a usable Android ID, a stored token and no migrated flag; a
     * fresh install without a token never needs it.
     */
    public static boolean needsServerMigration(Context context) {
        SharedPreferences values = prefs(context);
        return !hasAbnormalAndroidId(context)
                && !values.getString("token", "").isEmpty()
                && !values.getBoolean(KEY_SERVER_MIGRATED, false);
    }

    public static boolean isOnlineMembershipCacheActive(Context context) {
        SharedPreferences values = prefs(context);
        if (!values.getBoolean("server_active", false)
                || values.getString("token", "").isEmpty()) {
            return false;
        }
        // A cached member must belong to device identity v2 and, when recorded,
        // to the device id that was last verified by the server.
        if (values.getInt(KEY_IDENTITY_VERSION, 0) != IDENTITY_VERSION
                || !values.getBoolean(KEY_SERVER_MIGRATED, false)) {
            return false;
        }
        String verifiedDeviceId = values.getString(KEY_VERIFIED_DEVICE_ID, "");
        if (!verifiedDeviceId.isEmpty()) {
            try {
                if (!verifiedDeviceId.equals(deviceId(context))) {
                    return false;
                }
            } catch (Exception ignored) {
                return false;
            }
        }
        long verifiedAt = values.getLong(KEY_LAST_VERIFIED, 0L);
        long now = System.currentTimeMillis();
        // A verification time in the future, for example after the clock is moved back,
        // invalidates the cache instead of lengthening it.
        if (verifiedAt <= 0L || now < verifiedAt) {
            return false;
        }
        String status = values.getString("membership_status", "");
        if (!"active".equals(status) && !"trial".equals(status)) {
            return false;
        }
        boolean grantedLifetime = values.getBoolean("lifetime", false)
                && "lifetime".equals(values.getString("product_id", ""));
        long age = now - verifiedAt;
        // A stale cache is only accepted for lifetime members that are offline,
        // and for at most the offline grace period.
        if (age > SERVER_CACHE_MAX_AGE_MS
                && (!grantedLifetime
                || age > LIFETIME_OFFLINE_GRACE_MS
                || isNetworkConnected(context))) {
            return false;
        }
        if (grantedLifetime) {
            return true;
        }
        // Non-lifetime members also need expires_at_ms strictly after now; a missing key reads as
        // 0 and fails.
        return values.getLong("expires_at_ms", 0L) > now;
    }

    private static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getApplicationContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception ignored) {
            // A failed lookup counts as connected, which on the stale-cache path denies the
            // lifetime offline allowance.
            return true;
        }
    }

    public static boolean isAccountSuspended(Context context) {
        return "suspended".equals(prefs(context).getString(KEY_ACCOUNT_ACCESS_STATE, ""));
    }

    public static boolean isLegacyMembershipSuppressed(Context context) {
        return prefs(context).getBoolean(KEY_LEGACY_SUPPRESSED, false);
    }

    /**
     * Only HTTP 409 qualifies; the body code is compared upper-cased, and the message is searched
     * for fixed Chinese fragments.
     */
    public static boolean isDeviceIdentityError(
            int httpStatus, String code, String message) {
        if (httpStatus != 409) {
            return false;
        }
        String bodyCode = clean(code).toUpperCase(Locale.US);
        String bodyMessage = clean(message);
        return "DEVICE_ID_INVALID".equals(bodyCode)
                || "DEVICE_ID_MISMATCH".equals(bodyCode)
                || bodyMessage.contains("设备标识异常")
                || bodyMessage.contains("设备身份异常")
                || bodyMessage.contains("设备与账号绑定记录不一致");
    }

    /**
     * Returns true and clears state for any 401 or 403, for a takeover signalled by code or
     * message at any status, and for a 409 device identity error; suspension is recognised only
     * together with 403.
     */
    public static boolean clearOnAuthorizationFailure(
            Context context, int httpStatus, String code, String message) {
        String bodyCode = clean(code).toUpperCase(Locale.US);
        String bodyMessage = clean(message);
        boolean takenOver = "DEVICE_TAKEN_OVER".equals(bodyCode)
                || bodyMessage.contains("另一台设备登录");
        boolean suspended = httpStatus == 403
                && ("ACCOUNT_DISABLED".equals(bodyCode)
                || "USER_DISABLED".equals(bodyCode)
                || "ACCOUNT_SUSPENDED".equals(bodyCode)
                || "USER_SUSPENDED".equals(bodyCode)
                || bodyMessage.contains("账号当前不可使用")
                || bodyMessage.contains("账号已停用")
                || bodyMessage.contains("账号被停用")
                || bodyMessage.contains("账号已禁用"));
        if (httpStatus != 401
                && httpStatus != 403
                && !takenOver
                && !isDeviceIdentityError(httpStatus, code, message)) {
            return false;
        }
        // Relogin is always required here, and takenOver decides whether the takeover notice flag
        // is set.
        clearAuthMembershipAndWechat(context, true, takenOver);
        // Setting legacy suppression makes CookLegacyMembership.hasLegacy return false until
        // markWechatLoginConfirmed removes it.
        SharedPreferences.Editor editor = prefs(context).edit()
                .putBoolean(KEY_LEGACY_SUPPRESSED, true);
        // The access state ends as device_taken_over, suspended, or absent; takeover wins when
        // both takeover and suspension match.
        if (takenOver) {
            editor.putString(KEY_ACCOUNT_ACCESS_STATE, "device_taken_over");
        } else if (suspended) {
            editor.putString(KEY_ACCOUNT_ACCESS_STATE, "suspended");
        } else {
            editor.remove(KEY_ACCOUNT_ACCESS_STATE);
        }
        editor.apply();
        return true;
    }

    /**
     * Removes token, user, WeChat and membership keys but keeps the install id and identity
     * version; migrated is reset to false so a later token triggers migration again.
     */
    public static void clearAuthMembershipAndWechat(
            Context context, boolean reloginRequired, boolean takenOver) {
        SharedPreferences.Editor editor = prefs(context).edit();
        editor.remove("token")
                .remove("user_id")
                .remove("wechat_login_ticket")
                .remove("wechat_login_device_id")
                .remove("wechat_login_qr_url")
                .remove("wechat_login_expires_at")
                .remove("wechat_openid")
                .remove("wechat_unionid")
                .remove("wechat_nickname")
                .remove("wechat_display_name")
                .remove("wechat_avatar")
                .remove("wechat_avatar_url")
                .remove("wechat_linked")
                .remove("wechat_linked_verified_at")
                .remove("pending_wechat_action")
                .remove("server_active")
                .remove("lifetime")
                .remove("membership_status")
                .remove("expires_at_ms")
                .remove("product_id")
                .remove("legacy_lifetime_pending")
                .remove("pending_until")
                .remove("last_membership_order")
                .remove(KEY_LAST_VERIFIED)
                .remove(KEY_TRIAL_BACKOFF)
                .remove(KEY_VERIFIED_DEVICE_ID)
                .putBoolean(KEY_RELOGIN_REQUIRED, reloginRequired)
                .putBoolean(KEY_SERVER_MIGRATED, false);
        if (takenOver) {
            editor.putBoolean("device_takeover_notice", true);
        } else {
            editor.remove("device_takeover_notice");
        }
        editor.apply();
    }

    /**
     * clear() drops every key in the online store, after which the install id and version are
     * written back; the two premium flags removed from time_pref_key are ones
     * CookLegacyMembership.hasLegacy reads.
     */
    private static void clearForAbnormalLegacyIdentity(
            Context context, String installId) {
        prefs(context).edit()
                .clear()
                .putString(KEY_INSTALL_ID_V2, installId)
                .putInt(KEY_IDENTITY_VERSION, IDENTITY_VERSION)
                .putBoolean(KEY_SERVER_MIGRATED, false)
                .putBoolean(KEY_RELOGIN_REQUIRED, true)
                .apply();
        context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                .edit()
                .remove("key_lifetime_premium")
                .remove("key_manual_premium")
                .apply();
    }

    /**
     * The round-trip comparison accepts only the canonical lowercase form, so an upper-case or
     * padded value fails and leads to a new UUID.
     */
    private static boolean isUuid(String value) {
        if (value == null) {
            return false;
        }
        try {
            return value.equals(UUID.fromString(value).toString());
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Depends only on the package name and Android ID, not on the install UUID, so it does not
     * change when the install file is replaced; an unusable Android ID yields an empty string.
     */
    public static String trialDeviceId(Context context) throws Exception {
        Context appContext = context.getApplicationContext();
        String androidId = readAndroidId(appContext);
        if (!isValidAndroidId(androidId)) {
            return "";
        }
        return deriveTrialForTest(appContext.getPackageName(), androidId);
    }

    public static String deviceId(Context context) throws Exception {
        Context appContext = context.getApplicationContext();
        synchronized (LOCK) {
            SharedPreferences values = prefs(appContext);
            // The install id is obtained before the upgrade so the wipe for an abnormal ID can
            // write it straight back.
            String installId = readOrCreateInstallId(appContext, values);
            String androidId = readAndroidId(appContext);
            boolean abnormalAndroidId = !isValidAndroidId(androidId);
            int version = values.getInt(KEY_IDENTITY_VERSION, 0);
            // Runs once per upgrade; after the wipe no token remains, so the migrated flag ends
            // true, whereas a kept token leaves it false until the server migrates it.
            if (version < IDENTITY_VERSION) {
                if (abnormalAndroidId) {
                    clearForAbnormalLegacyIdentity(appContext, installId);
                    values = prefs(appContext);
                }
                values.edit()
                        .putString(KEY_INSTALL_ID_V2, installId)
                        .putInt(KEY_IDENTITY_VERSION, IDENTITY_VERSION)
                        .putBoolean(KEY_SERVER_MIGRATED,
                                values.getString("token", "").isEmpty())
                        .apply();
            }
            // With an abnormal Android ID the last part is empty, so the identity rests only on
            // package name and install UUID.
            return deriveForTest(
                    appContext.getPackageName(),
                    installId,
                    abnormalAndroidId ? "" : androidId.trim().toLowerCase(Locale.US));
        }
    }

    /**
     * The hashed source looks like "android-v2:pkg:uuid:androidid"; the 32-byte digest becomes 64
     * lowercase hex characters after the "android-v2:" prefix, and masking with 0xff keeps
     * negative bytes from printing as sign-extended hex.
     */
    public static String deriveForTest(String packageName, String installId, String androidId)
            throws Exception {
        String source = "android-v2:" + clean(packageName) + ":" + clean(installId)
                + ":" + clean(androidId).toLowerCase(Locale.US);
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(source.getBytes(StandardCharsets.UTF_8));
        StringBuilder out = new StringBuilder("android-v2:");
        for (byte item : digest) {
            out.append(String.format(Locale.US, "%02x", item & 0xff));
        }
        return out.toString();
    }

    public static String deriveTrialForTest(String packageName, String androidId)
            throws Exception {
        if (!isValidAndroidId(androidId)) {
            return "";
        }
        // Unlike deriveForTest this source has no version prefix, and the output starts with
        // "android:".
        String source = clean(packageName) + ":" + clean(androidId).toLowerCase(Locale.US);
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(source.getBytes(StandardCharsets.UTF_8));
        StringBuilder out = new StringBuilder("android:");
        for (byte item : digest) {
            out.append(String.format(Locale.US, "%02x", item & 0xff));
        }
        return out.toString();
    }

    private static String readAndroidId(Context context) {
        try {
            return Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * The file is the source of truth: a valid UUID in it is copied into preferences if they
     * differ, otherwise a new UUID is written to the file first and then committed synchronously,
     * throwing if that commit fails.
     */
    private static String readOrCreateInstallId(
            Context context, SharedPreferences values) throws Exception {
        File file = new File(context.getNoBackupFilesDir(), INSTALL_FILE);
        String fromFile = readInstallFile(file);
        if (isUuid(fromFile)) {
            if (!fromFile.equals(values.getString(KEY_INSTALL_ID_V2, ""))) {
                values.edit().putString(KEY_INSTALL_ID_V2, fromFile).commit();
            }
            return fromFile;
        }
        String created = UUID.randomUUID().toString();
        writeInstallFile(file, created);
        if (!values.edit().putString(KEY_INSTALL_ID_V2, created).commit()) {
            throw new IllegalStateException("设备安装身份保存失败");
        }
        return created;
    }

    /**
     * Only the first line is used, trimmed; a missing file or any read error gives an empty
     * string, which makes the caller create a new id.
     */
    private static String readInstallFile(File file) {
        if (!file.isFile()) {
            return "";
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(file), StandardCharsets.UTF_8));
            try {
                String line = reader.readLine();
                return line == null ? "" : line.trim();
            } finally {
                reader.close();
            }
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Writes to a temporary file and syncs it to disk before replacing the target, so the target
     * is either the old content or the complete new value.
     */
    private static void writeInstallFile(File file, String value) throws Exception {
        File directory = file.getParentFile();
        if (directory != null && !directory.exists() && !directory.mkdirs()) {
            throw new IllegalStateException("设备安装身份目录创建失败");
        }
        File temp = new File(file.getAbsolutePath() + ".tmp");
        FileOutputStream output = new FileOutputStream(temp, false);
        try {
            output.write(value.getBytes(StandardCharsets.UTF_8));
            output.flush();
            output.getFD().sync();
        } finally {
            output.close();
        }
        // The old file is deleted first so the rename does not depend on renameTo overwriting an
        // existing target.
        if (file.exists() && !file.delete()) {
            throw new IllegalStateException("旧设备安装身份替换失败");
        }
        if (!temp.renameTo(file)) {
            throw new IllegalStateException("设备安装身份写入失败");
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Maps null to an empty string and trims, so every comparison in this class works on non-null
     * text.
     */
    private static String clean(String value) {
        return value == null ? "" : value.trim();
    }
}
