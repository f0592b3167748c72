/*
 * Decides whether a feature activity may open, based on three device authorizations
 * (accessibility, notification listener and call access) and, for premium targets, an online
 * membership. Callers check before launching with allowOrRequest or openOrRequest, or from inside
 * a target with guardCurrentActivity. When an authorization is missing, requestPermissions saves
 * the target class with a timestamp and opens the permission screen. Later,
 * continueAfterPermission or resumePending launches that saved target if it is under 30 minutes
 * old. A separate pending flag records a request to turn on the master switch, and a second
 * preferences file caches, per build fingerprint, whether the call-screening role flow is
 * unsupported so such devices are not blocked.
 */
package cook.permissions;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import cook.ios27.CookOnlineMembership;

/**
 * Soft-gate all function launches behind accessibility, notification access, and call access.
 */
public final class CookFeatureAuthorizationGate {

    /**
     * Preferences file for the pending feature target and the pending master-enable request; the
     * call-screening probe state lives in CALL_FLOW_PREFS instead.
     */
    private static final String PREFS = "cook_feature_authorization_gate";
    private static final String KEY_PENDING_TARGET = "pending_target";
    private static final String KEY_PENDING_AT = "pending_at";
    private static final String KEY_PENDING_MASTER_ENABLE = "pending_master_enable";
    private static final String KEY_PENDING_MASTER_ENABLE_AT = "pending_master_enable_at";
    /**
     * 30 * 60 * 1000 = 1,800,000 ms; a pending target or master-enable request older than this is
     * discarded rather than acted on.
     */
    private static final long PENDING_TTL_MS = 30 * 60 * 1000L;
    /**
     * A role request screen that returns within this many milliseconds of being started is taken
     * as a sign that the role flow does not work on this build.
     */
    private static final long ROLE_IMMEDIATE_RETURN_MS = 1500L;

    private static final String PERMISSION_ACTIVITY =
            "com.zentenix.notchscreenview.activity.PermissionActivity";
    private static final String CALL_FLOW_PREFS = "cook_permission_flow";
    private static final String KEY_ROLE_REQUEST_STARTED =
            "call_screening_role_request_started_elapsed";
    /**
     * Holds the build fingerprint at which the role flow was marked unsupported; a stored value
     * that differs from the current fingerprint is treated as stale.
     */
    private static final String KEY_ROLE_UNSUPPORTED_FINGERPRINT =
            "call_screening_role_unsupported_fingerprint";
    private static final String ACCESSIBILITY_SERVICE =
            "com.zentenix.notchscreenview.service.MyAccesibilityService";

    private static final String NOTIFICATION_SERVICE =
            "com.zentenix.notchscreenview.service.FloatingNotifService";

    /**
     * Only these class names can be stored as a pending target or launched by startTarget; any
     * other name clears the pending target instead.
     */
    private static final String[] ALLOWED_TARGETS = new String[]{
            "com.zentenix.notchscreenview.activity.DisplayActivity",
            "com.zentenix.notchscreenview.activity.QuickSettingsActivity",
            "com.zentenix.notchscreenview.activity.NotificationActivity",
            "com.zentenix.notchscreenview.activity.CallActivity",
            "com.zentenix.notchscreenview.activity.WeatherActivity",
            "com.zentenix.notchscreenview.activity.BluetoothActivity",
            "com.zentenix.notchscreenview.activity.MusicActivity",
            "com.zentenix.notchscreenview.activity.SmallChargingNotchAnimActivity",
            "com.zentenix.notchscreenview.activity.BorderAnimationActivity",
            "com.zentenix.notchscreenview.activity.LiveAlertsActivity",
            "cook.siri.CookSiriAiActivity"
    };

    /**
     * Subset of ALLOWED_TARGETS that also needs an active membership; the remaining allowed
     * targets need only the three authorizations.
     */
    private static final String[] PREMIUM_TARGETS = new String[]{
            "com.zentenix.notchscreenview.activity.CallActivity",
            "com.zentenix.notchscreenview.activity.WeatherActivity",
            "com.zentenix.notchscreenview.activity.MusicActivity",
            "com.zentenix.notchscreenview.activity.SmallChargingNotchAnimActivity",
            "com.zentenix.notchscreenview.activity.BorderAnimationActivity",
            "com.zentenix.notchscreenview.activity.LiveAlertsActivity",
            "cook.siri.CookSiriAiActivity"
    };

    /**
     * Wall-clock time of the last permission screen launch, shared by all callers in the process,
     * used to drop launches that come less than 700 ms apart.
     */
    private static long lastPermissionLaunchAt;

    private CookFeatureAuthorizationGate() {
    }

    /**
     * Does not start the target itself. True means the caller may proceed. False means a
     * permission screen, plans screen, toast or background membership check was started instead;
     * if that check later succeeds, its callback launches the target.
     */
    public static boolean allowOrRequest(Activity activity, String targetClass) {
        if (activity == null || activity.isFinishing()) return false;
        if (!hasAllRequiredAuthorizations(activity)) {
            requestPermissions(activity, targetClass);
            return false;
        }
        return allowMembershipOrShowPlans(activity, targetClass);
    }

    public static boolean allowMasterEnableOrRequest(Activity activity) {
        if (activity == null || activity.isFinishing()) return false;
        // When everything is already granted, any leftover pending master-enable flag is cleared
        // so it cannot fire later.
        if (hasAllRequiredAuthorizations(activity)) {
            clearPendingMasterEnable(activity);
            return true;
        }

        // Remember the request so the master switch can be enabled once
        // accessibility + notification access + call access are all granted.
        SharedPreferences p = prefs(activity);
        p.edit()
                .putBoolean(KEY_PENDING_MASTER_ENABLE, true)
                .putLong(KEY_PENDING_MASTER_ENABLE_AT, System.currentTimeMillis())
                .apply();
        // An empty target is not in ALLOWED_TARGETS, so requestPermissions clears any pending
        // feature target and only the master-enable flag survives the grant.
        requestPermissions(activity, "");
        return false;
    }

    /**
     * Reads the stored switch state reflectively: it fetches a static field, invokes a method on
     * it with the context, and accepts only Boolean.TRUE. Any missing class, member or thrown
     * exception gives false.
     */
    public static boolean isSavedMasterSwitchEnabled(Context context) {
        if (context == null) return false;
        try {
            Class<?> cls = Class.forName("aaaaaaaaaaaaaaaaaa.l");
            Object instance = cls.getField("a").get(null);
            Object enabled = cls.getMethod("m", Context.class).invoke(instance, context);
            return Boolean.TRUE.equals(enabled);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The saved switch alone is not enough; revoking any one authorization makes this false even
     * while the stored switch is on.
     */
    public static boolean isMasterSwitchEffectivelyEnabled(Activity activity) {
        return activity != null
                && isSavedMasterSwitchEnabled(activity)
                && hasAllRequiredAuthorizations(activity);
    }

    public static boolean hasAllRequiredAuthorizations(Activity activity) {
        if (activity == null) return false;
        // Checks run in this order and stop at the first one that fails.
        return hasAccessibility(activity)
                && hasNotificationAccess(activity)
                && hasCallAuthorization(activity);
    }

    public static void openOrRequest(Activity activity, String targetClass) {
        if (activity == null || activity.isFinishing()) return;
        if (!hasAllRequiredAuthorizations(activity)) {
            requestPermissions(activity, targetClass);
            return;
        }
        // Unlike allowOrRequest, this also starts the target when the membership check passes
        // synchronously.
        if (allowMembershipOrShowPlans(activity, targetClass)) {
            startTarget(activity, targetClass);
        }
    }


    public static void continueAfterPermission(Activity activity) {
        continuePending(activity);
    }

    /**
     * Meant to run inside a target activity. Classes outside ALLOWED_TARGETS always pass. If
     * authorization is missing, the current class is saved as pending and the activity finishes so
     * it can be reopened after the grant. The premium check here uses only the cached isActive
     * result, with no background verification.
     */
    public static boolean guardCurrentActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) return false;
        String target = activity.getClass().getName();
        if (!isAllowedTarget(target)) return true;
        if (!hasAllRequiredAuthorizations(activity)) {
            requestPermissions(activity, target);
            try {
                activity.finish();
            } catch (Throwable ignored) {
            }
            return false;
        }
        if (isPremiumTarget(target) && !CookOnlineMembership.isActive(activity)) {
            try {
                CookOnlineMembership.showPlans(activity);
            } catch (Throwable e) {
                Toast.makeText(activity, "会员状态验证失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
            try {
                activity.finish();
            } catch (Throwable ignored) {
            }
            return false;
        }
        return true;
    }

    public static void resumePending(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        continuePending(activity);
    }

    /**
     * Needs the call-screening role or its fallback, READ_PHONE_STATE, READ_PHONE_NUMBERS and
     * ANSWER_PHONE_CALLS on API 26 and above, then CALL_PHONE and READ_CONTACTS; any exception
     * counts as not authorized.
     */
    public static boolean hasCallAuthorization(Context context) {
        if (context == null) return false;
        try {
            if (!isCallScreeningRoleSatisfied(context)) return false;
            if (!permissionGranted(context, "android.permission.READ_PHONE_STATE")) return false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!permissionGranted(context, "android.permission.READ_PHONE_NUMBERS")) return false;
                if (!permissionGranted(context, "android.permission.ANSWER_PHONE_CALLS")) return false;
            }
            return permissionGranted(context, "android.permission.CALL_PHONE")
                    && permissionGranted(context, "android.permission.READ_CONTACTS");
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isCallScreeningRoleSatisfied(Context context) {
        // RoleManager exists only from API 29, so older devices always satisfy the role part.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return true;

        try {
            RoleManager roleManager = (RoleManager) context.getSystemService(Context.ROLE_SERVICE);
            if (roleManager != null && roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)) {
                clearCallScreeningRoleFallback(context);
                return true;
            }
        } catch (Throwable ignored) {
        }

        // Reached when the role is not held. It still passes if the role is not required, for
        // example when the device lacks the role or its request screen.
        return !isCallScreeningRoleRequired(context);
    }

    /**
     * The role counts as required only when it is available and its request intent resolves to an
     * activity. Each failure path records the current fingerprint, so later calls stop at the
     * unsupported check without querying RoleManager again.
     */
    public static boolean isCallScreeningRoleRequired(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false;
        if (isCallScreeningRoleFlowUnsupported(context)) return false;

        try {
            RoleManager roleManager = (RoleManager) context.getSystemService(Context.ROLE_SERVICE);
            if (roleManager == null || !roleManager.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING)) {
                markCallScreeningRoleUnsupported(context);
                return false;
            }

            Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING);
            if (intent == null || intent.resolveActivity(context.getPackageManager()) == null) {
                markCallScreeningRoleUnsupported(context);
                return false;
            }
            return true;
        } catch (Throwable ignored) {
            markCallScreeningRoleUnsupported(context);
        }
        return false;
    }

    public static boolean isCallScreeningRoleFlowUnsupported(Context context) {
        if (context == null) return false;
        SharedPreferences p = callFlowPrefs(context);
        String marked = p.getString(KEY_ROLE_UNSUPPORTED_FINGERPRINT, "");
        if (TextUtils.isEmpty(marked)) return false;
        // Example: marked under fingerprint A while the device now reports B. The marker and start
        // time are removed and false is returned, so the role is probed afresh.
        if (TextUtils.equals(marked, currentFingerprint())) return true;
        // The build fingerprint changed, so drop the stale fallback marker.
        p.edit()
                .remove(KEY_ROLE_UNSUPPORTED_FINGERPRINT)
                .remove(KEY_ROLE_REQUEST_STARTED)
                .apply();
        return false;
    }

    /**
     * Uses elapsedRealtime so that changing the wall clock cannot distort the 1500 ms measurement
     * read by maybeMarkCallScreeningRoleUnsupportedAfterImmediateReturn.
     */
    public static void markCallScreeningRoleRequestStarted(Context context) {
        if (context == null) return;
        callFlowPrefs(context)
                .edit()
                .putLong(KEY_ROLE_REQUEST_STARTED, SystemClock.elapsedRealtime())
                .apply();
    }

    public static boolean maybeMarkCallScreeningRoleUnsupportedAfterImmediateReturn(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false;
        SharedPreferences p = callFlowPrefs(context);
        long started = p.getLong(KEY_ROLE_REQUEST_STARTED, 0L);
        // The start time is removed as soon as it is read, so each request start is judged only
        // once.
        p.edit().remove(KEY_ROLE_REQUEST_STARTED).apply();
        try {
            RoleManager roleManager = (RoleManager) context.getSystemService(Context.ROLE_SERVICE);
            if (roleManager != null && roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)) {
                clearCallScreeningRoleFallback(context);
                return false;
            }
        } catch (Throwable ignored) {
        }

        // A missing start time (0) becomes Long.MAX_VALUE and is never marked. Example: started at
        // 10,000 and now 11,200 gives 1,200 ≤ 1,500, so the role is marked unsupported; now 12,000
        // gives 2,000 and returns false. A negative value means the elapsed clock restarted and is
        // ignored.
        long elapsed = started > 0L ? SystemClock.elapsedRealtime() - started : Long.MAX_VALUE;
        if (elapsed < 0L || elapsed > ROLE_IMMEDIATE_RETURN_MS) return false;
        markCallScreeningRoleUnsupported(context);
        return true;
    }

    public static void markCallScreeningRoleUnsupported(Context context) {
        if (context == null) return;
        callFlowPrefs(context)
                .edit()
                .putString(KEY_ROLE_UNSUPPORTED_FINGERPRINT, currentFingerprint())
                .remove(KEY_ROLE_REQUEST_STARTED)
                .apply();
    }

    /**
     * Requires the global accessibility flag to equal 1. It then splits the colon-separated list
     * of flattened component names and looks for an exact ComponentName match with this package's
     * service.
     */
    private static boolean hasAccessibility(Context context) {
        try {
            if (Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
                return false;
            }
            String enabled = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (TextUtils.isEmpty(enabled)) return false;
            ComponentName expected = new ComponentName(context, ACCESSIBILITY_SERVICE);
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            splitter.setString(enabled);
            while (splitter.hasNext()) {
                ComponentName actual = ComponentName.unflattenFromString(splitter.next());
                if (expected.equals(actual)) return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static boolean hasNotificationAccess(Context context) {
        try {
            String flat = Settings.Secure.getString(context.getContentResolver(),
                    "enabled_notification_listeners");
            if (TextUtils.isEmpty(flat)) return false;
            String pkg = context.getPackageName();
            // This is a substring test on the colon-joined setting. The second form matches the
            // service class when it sits under the app's own package name rather than the fixed
            // class prefix.
            return flat.contains(pkg + "/" + NOTIFICATION_SERVICE)
                    || flat.contains(pkg + "/" + pkg + ".service.FloatingNotifService");
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static boolean permissionGranted(Context context, String permission) {
        // Before API 23 permissions are granted at install time, so every one counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static void requestPermissions(Activity activity, String targetClass) {
        // The pending target is written before the throttle check, so even a throttled call still
        // updates which target resumes after the grant.
        if (isAllowedTarget(targetClass)) {
            prefs(activity)
                    .edit()
                    .putString(KEY_PENDING_TARGET, targetClass)
                    .putLong(KEY_PENDING_AT, System.currentTimeMillis())
                    .apply();
        } else {
            clearPending(activity);
        }

        long now = System.currentTimeMillis();
        // A second request within 700 ms of the last launch only updates the pending state and
        // does not stack another permission screen.
        if (now - lastPermissionLaunchAt < 700L) return;
        lastPermissionLaunchAt = now;
        try {
            Intent intent = new Intent();
            intent.setClassName(activity, PERMISSION_ACTIVITY);
            intent.putExtra("imfromact", "cook_feature_gate");
            activity.startActivity(intent);
        } catch (Throwable ignored) {
        }
    }

    private static void continuePending(Activity activity) {
        // Returns without touching preferences while authorization is still missing, so the
        // pending target waits for a later resume.
        if (!hasAllRequiredAuthorizations(activity)) return;
        SharedPreferences p = prefs(activity);
        String target = p.getString(KEY_PENDING_TARGET, "");
        long at = p.getLong(KEY_PENDING_AT, 0L);
        if (!isAllowedTarget(target) || at <= 0L
                || System.currentTimeMillis() - at > PENDING_TTL_MS) {
            clearPending(activity);
            return;
        }
        // The pending target is cleared before launching, so a second resume within the TTL cannot
        // open it twice.
        clearPending(activity);
        if (allowMembershipOrShowPlans(activity, target)) {
            startTarget(activity, target);
        }
    }

    private static void startTarget(Activity activity, String targetClass) {
        // The allow-list is checked again here because the membership callback also calls this
        // method with the stored class name.
        if (!isAllowedTarget(targetClass)) return;
        try {
            Intent intent = new Intent();
            intent.setClassName(activity, targetClass);
            activity.startActivity(intent);
        } catch (Throwable e) {
            Toast.makeText(activity, "功能暂时无法打开，请稍后重试", Toast.LENGTH_LONG).show();
        }
    }

    private static boolean isAllowedTarget(String targetClass) {
        if (TextUtils.isEmpty(targetClass)) return false;
        for (String allowed : ALLOWED_TARGETS) {
            if (allowed.equals(targetClass)) return true;
        }
        return false;
    }

    /**
     * Non-premium targets always pass. If the cached membership is active it returns true.
     * Otherwise it starts a one-shot verification whose callback launches the target, shows the
     * plans screen, or shows the message, and returns false at once; the short toast's text
     * depends on whether a new verification was started.
     */
    private static boolean allowMembershipOrShowPlans(Activity sourceActivity, String targetClass) {
        if (!isPremiumTarget(targetClass)) return true;
        try {
            if (CookOnlineMembership.isActive(sourceActivity)) return true;
            final String pendingTarget = targetClass;
            boolean started = CookOnlineMembership.verifyActiveOnce(sourceActivity, new CookOnlineMembership.ActiveVerificationCallback() {
                @Override
                public void onComplete(boolean active, boolean shouldShowPlans, String message) {
                    // The callback may arrive after the source activity has closed, in which case
                    // nothing is shown or started.
                    if (sourceActivity.isFinishing()) return;
                    if (active) {
                        startTarget(sourceActivity, pendingTarget);
                    } else if (shouldShowPlans) {
                        CookOnlineMembership.showPlans(sourceActivity);
                    } else {
                        Toast.makeText(sourceActivity, TextUtils.isEmpty(message) ? "会员状态验证失败，请稍后重试" : message, Toast.LENGTH_LONG).show();
                    }
                }
            });
            Toast.makeText(sourceActivity, started ? "正在同步会员状态" : "会员状态正在同步，请稍候", Toast.LENGTH_SHORT).show();
            return false;
        } catch (Throwable e) {
            Toast.makeText(sourceActivity, "会员状态验证失败，请稍后重试", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private static boolean isPremiumTarget(String t) {
        if (TextUtils.isEmpty(t)) return false;
        for (String item : PREMIUM_TARGETS) {
            if (item.equals(t)) return true;
        }
        return false;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void clearPending(Context context) {
        prefs(context)
                .edit()
                .remove(KEY_PENDING_TARGET)
                .remove(KEY_PENDING_AT)
                .apply();
    }

    public static void clearPendingMasterEnable(Context context) {
        if (context == null) return;
        prefs(context)
                .edit()
                .remove(KEY_PENDING_MASTER_ENABLE)
                .remove(KEY_PENDING_MASTER_ENABLE_AT)
                .apply();
    }

    /**
     * Only looks at the flag without consuming it: a ready request stays stored, and only an
     * expired one is cleared.
     */
    public static boolean hasPendingMasterEnable(Activity activity) {
        if (activity == null) return false;
        SharedPreferences p = prefs(activity);
        boolean pending = p.getBoolean(KEY_PENDING_MASTER_ENABLE, false);
        long at = p.getLong(KEY_PENDING_MASTER_ENABLE_AT, 0L);
        // A missing timestamp (0) counts as expired, so a flag without a time is never reported
        // ready.
        boolean expired = at <= 0L || System.currentTimeMillis() - at > PENDING_TTL_MS;
        boolean ready = pending && !expired && hasAllRequiredAuthorizations(activity);
        if (pending && expired) clearPendingMasterEnable(activity);
        return ready;
    }

    /**
     * Returns true at most once per request, because a ready flag is cleared here. An unexpired
     * request that still lacks authorization is kept for a later call.
     */
    public static boolean consumePendingMasterEnable(Activity activity) {
        if (activity == null) return false;
        SharedPreferences p = prefs(activity);
        boolean pending = p.getBoolean(KEY_PENDING_MASTER_ENABLE, false);
        long at = p.getLong(KEY_PENDING_MASTER_ENABLE_AT, 0L);
        boolean expired = at <= 0L || System.currentTimeMillis() - at > PENDING_TTL_MS;
        boolean ready = pending && !expired && hasAllRequiredAuthorizations(activity);
        if (pending && (ready || expired || at <= 0L)) clearPendingMasterEnable(activity);
        return ready;
    }

    private static SharedPreferences callFlowPrefs(Context context) {
        return context.getSharedPreferences(CALL_FLOW_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Called whenever the role is found held, so a device that once failed the flow is probed
     * normally again.
     */
    private static void clearCallScreeningRoleFallback(Context context) {
        if (context == null) return;
        callFlowPrefs(context)
                .edit()
                .remove(KEY_ROLE_UNSUPPORTED_FINGERPRINT)
                .remove(KEY_ROLE_REQUEST_STARTED)
                .apply();
    }

    /**
     * Falls back to Build.DISPLAY and then a constant, so the stored marker is never empty; an
     * empty marker is read as "not marked".
     */
    private static String currentFingerprint() {
        String fingerprint = Build.FINGERPRINT;
        if (!TextUtils.isEmpty(fingerprint)) return fingerprint;
        String display = Build.DISPLAY;
        return TextUtils.isEmpty(display) ? "unknown_build" : display;
    }
}
