package app.notch;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.BaseObj;
import android.service.notification.StatusBarNotification;

import com.telrevia.cook.feature.home.MainActivity;

import java.util.Locale;
import java.util.WeakHashMap;

import cook.compat.CookDeviceProfile;

/**
 * Device profile, Siri preference file, pending master-enable request and small bitmap helpers
 * shared by the home, permission and Siri pages.
 */
public final class DeviceInfo2 {
    static final String GATE_PREFS = "cook_feature_authorization_gate";
    static final String KEY_PENDING_MASTER_ENABLE = "pending_master_enable";
    static final String KEY_PENDING_MASTER_ENABLE_AT = "pending_master_enable_at";
    /** A master-enable request older than 30 minutes is dropped. */
    static final long PENDING_TTL_MS = 30 * 60 * 1000L;

    /** Last time the permission page was launched for the master switch (700 ms throttle). */
    public static long lastLaunchTime;

    /** Packages whose notifications may describe a call; NotificationCallable checks all 13. */
    public static final String[] callPackagePrefixes = {
            "com.whatsapp", "com.whatsapp.w4b", "org.telegram.messenger", "org.thunderdog.challegram",
            "com.viber.voip", "jp.naver.line.android", "org.thoughtcrime.securesms", "com.imo.android.imoim",
            "com.google.android.apps.tachyon", "com.facebook.orca", "com.skype.raider", "com.tencent.mm",
            "com.tencent.mobileqq"
    };

    private DeviceInfo2() {
    }

    // --- Siri preference file ---

    public static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("cook_siri_ai", 0);
    }

    public static SharedPreferences getPrefs(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences sharedPreferences(Context context) {
        return getPreferences(context);
    }

    /**
     * Real backdrop refraction needs Android 13, the switch on, and no popup blur radius (a blur
     * radius forces it off).
     */
    public static boolean isRealRefractionEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false;
        SharedPreferences prefs = getPreferences(context);
        return prefs.getBoolean("siri_real_backdrop_refraction_enabled", false)
                && prefs.getInt("siri_popup_blur_radius_dp", 0) <= 0;
    }

    /** The Siri popup's background blur radius in dp (0: off), which its slider shows. */
    public static int getSize(Context context) {
        return getPreferences(context).getInt("siri_popup_blur_radius_dp", 0);
    }

    // --- device profile ---

    public static boolean isSupported() {
        return CookDeviceProfile.isAllowedDevice();
    }

    /** Brand group: 1 Xiaomi, 2 vivo, 3 OPPO, 4 Huawei, 5 Honor ... 0 unsupported. */
    public static int getRomType() {
        return CookDeviceProfile.brandGroup();
    }

    public static int getVendorId() {
        return CookDeviceProfile.brandGroup();
    }

    /** Xiaomi devices take the caller's vendor intent directly. */
    public static boolean isDirectIntentDevice() {
        return CookDeviceProfile.isXiaomiFamily();
    }

    /** Other supported mainland brands go through their vendor battery pages. */
    public static boolean isVendorManagedDevice() {
        return CookDeviceProfile.isGenericMainlandBrand();
    }

    public static String getDeviceLabel() {
        return CookDeviceProfile.diagnosticCode();
    }

    /** The assistant family follows the brand group; Samsung devices are 13 (Bixby). */
    public static int getAssistantType() {
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) return 13;
        return CookDeviceProfile.brandGroup();
    }

    /** Design capacity in mAh from the platform power profile, or 0 when it cannot be read. */
    public static int getDefaultCapacity(Context context) {
        try {
            Class<?> profileClass = Class.forName("com.android.internal.os.PowerProfile");
            Object profile = profileClass.getConstructor(Context.class).newInstance(context);
            Object capacity = profileClass.getMethod("getBatteryCapacity").invoke(profile);
            return capacity instanceof Number ? (int) Math.round(((Number) capacity).doubleValue()) : 0;
        } catch (Throwable e) {
            return 0;
        }
    }

    // --- membership verifications still waiting for the server (DelayedTask5 kind 3 reports a timeout) ---

    /** Each waiting listener with the start time of its verification. */
    static final WeakHashMap<StateListener4, Long> pendingVerifications = new WeakHashMap<>();

    /** The listener still waits for the verification it started at startTime. */
    public static boolean isStillPending(StateListener4 listener, long startTime) {
        synchronized (pendingVerifications) {
            Long started = pendingVerifications.get(listener);
            return started != null && started == startTime;
        }
    }

    // --- pending master-enable request (written by MainActivityTask) ---

    static SharedPreferences gatePrefs(Context context) {
        return context.getSharedPreferences(GATE_PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isPending(Context context) {
        return gatePrefs(context).getBoolean(KEY_PENDING_MASTER_ENABLE, false);
    }

    public static void clearPending(Context context) {
        gatePrefs(context).edit()
                .remove(KEY_PENDING_MASTER_ENABLE)
                .remove(KEY_PENDING_MASTER_ENABLE_AT)
                .apply();
    }

    public static boolean isHomeEnabled(Context context) {
        return isPending(context);
    }

    public static void disableHome(Context context) {
        clearPending(context);
    }

    /** Turning the island off from home drops any master-enable request still waiting. */
    public static void onIslandToggled(Context context) {
        if (context != null && isPending(context)) clearPending(context);
    }

    /** True while the request is fresh; an expired request is removed. */
    public static boolean isHomeReturnPending(Context context) {
        SharedPreferences prefs = gatePrefs(context);
        if (!prefs.getBoolean(KEY_PENDING_MASTER_ENABLE, false)) return false;
        long at = prefs.getLong(KEY_PENDING_MASTER_ENABLE_AT, 0L);
        if (at <= 0L || System.currentTimeMillis() - at > PENDING_TTL_MS) {
            clearPending(context);
            return false;
        }
        return true;
    }

    /** The island can be enabled once accessibility and notification access are both granted. */
    public static boolean isHomeCommitReady(Context context) {
        return IslandOverlayController.isAccessibilityAuthorized(context)
                && AppSupport.isNotifServiceEnabled(context);
    }

    /** The permission page was opened by the home master switch, which it returns to. */
    public static boolean isHomeRouteReady(Activity activity) {
        if (activity.isFinishing() || activity.getIntent() == null) return false;
        return MainActivity.class.getName().equals(
                activity.getIntent().getStringExtra("cook_permission_return_component"));
    }

    // --- notifications ---

    /**
     * A call notification: the call category, or, from a call package or a manually added app,
     * a full-screen intent or a channel named for calls.
     */
    public static boolean isCallNotification(NotificationRecord5 request, CallMatcher manualApps) {
        StatusBarNotification sbn = (StatusBarNotification) request.notification;
        Notification notification = sbn.getNotification();
        if (Notification.CATEGORY_CALL.equals(notification.category)) return true;
        String packageName = sbn.getPackageName();
        boolean callApp = false;
        for (String prefix : callPackagePrefixes) {
            if (packageName != null && (packageName.equals(prefix) || packageName.startsWith(prefix + "."))) {
                callApp = true;
                break;
            }
        }
        if (!callApp) {
            for (Object app : manualApps.packages) {
                if (app != null && ((String) app).equalsIgnoreCase(packageName)) {
                    callApp = true;
                    break;
                }
            }
        }
        if (!callApp) return false;
        String channelId = notification.getChannelId();
        return notification.fullScreenIntent != null
                || (channelId != null && channelId.toLowerCase(Locale.ROOT).contains("call"));
    }

    public static void openSettings(Activity activity) {
        CookUiHelper.launchFirstSettingsIntent(activity, CookUiHelper.notificationListenerIntents(activity), -1);
    }

    // --- bitmaps ---

    /** Destroys a RenderScript object left over from a blur; failures are ignored. */
    public static void release(BaseObj object) {
        if (object == null) return;
        try {
            object.destroy();
        } catch (Throwable ignored) {
        }
    }

    /** Recycles the intermediate bitmap unless it is the source or the result. */
    public static void recycle(Bitmap intermediate, Bitmap source, Bitmap result) {
        if (intermediate != null && intermediate != source && intermediate != result && !intermediate.isRecycled()) {
            intermediate.recycle();
        }
    }

    /**
     * Whether the artwork view already shows this artwork (ArtworkMotionController's request step,
     * whose consumer, ResultCallback6 kind 0, loads the artwork again only when it does not).
     */
    public static Boolean composite(Bitmap shown, Bitmap artwork) {
        return shown != null && artwork != null && !shown.isRecycled() && !artwork.isRecycled()
                && (shown == artwork || shown.sameAs(artwork));
    }

    /** Caption of the membership offer dialog. */
    public static String offerCaption() {
        return "开通会员，解锁全部小岛功能。";
    }
}
