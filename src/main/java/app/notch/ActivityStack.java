/*
 * Keeps the WeChat login handshake and the membership resume state in the "cook_online_membership"
 * preferences, and tracks the foreground activity. checkWechatLoginStatus gives each background
 * status check a fresh requestCounter value. bindWechatAccount and isLoginCurrent accept a result
 * only while that id is still the latest, the activity is alive and the stored ticket still
 * matches. resumeMembership lets one resume thread run at a time and records extra requests in
 * resumePending, which resumePendingAction replays on the UI thread.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public abstract class ActivityStack {
    /**
     * Only absolute links already on the membership host, or site-relative paths, are accepted; a
     * path such as "/plans" gets that host prefixed. Null, blank or any other host or scheme
     * yields "".
     */
    public static String normalizeUrl(String url) {
        if (url == null || url.trim().isEmpty()) return "";
        String normalized = url.trim();
        if (normalized.startsWith("https://membership.example/")) return normalized;
        if (normalized.startsWith("/")) return "https://membership.example" + normalized;
        return "";
    }

    /**
     * apply writes asynchronously, so the removal may not be on disk when this returns; a null
     * context is ignored.
     */
    public static void clearPendingWechatAction(Context context) {
        if (context == null) return;
        context.getApplicationContext().getSharedPreferences("cook_online_membership", Context.MODE_PRIVATE)
                .edit().remove("pending_wechat_action").apply();
    }

    /**
     * The five ticket fields are removed only if the stored ticket and device still match, so a
     * login started later is left intact. commit is synchronous, so false means either a mismatch
     * or a failed write.
     */
    public static boolean clearWechatLogin(SharedPreferences prefs, String loginTicket, String authDeviceId) {
        synchronized (stateLock) {
            if (!matchesWechatTicket(prefs, loginTicket, authDeviceId)) return false;
            return prefs.edit()
                    .remove("wechat_login_ticket")
                    .remove("wechat_login_device_id")
                    .remove("wechat_login_launch_url")
                    .remove("wechat_login_qr_url")
                    .remove("wechat_login_expires_at")
                    .commit();
        }
    }

    /**
     * The result is stored only if it answers the latest status check for a live activity whose
     * ticket is still stored. Token, user id, linked flag and verification time are written, and
     * the ticket fields removed, through one editor. Returns false when any check fails.
     */
    public static boolean bindWechatAccount(Activity activity, String loginTicket, String authDeviceId, long requestId, String accessToken, String userId) {
        synchronized (stateLock) {
            if (requestId != requestCounter.get()
                    || !Membership.isActivityAlive(activity)
                    || !matchesWechatTicket(AppSupport.membershipPrefs(activity), loginTicket, authDeviceId)) {
                return false;
            }
            // Lock order is stateLock then AppSupport.sessionLock. Keep that order everywhere to
            // avoid deadlock. The checks repeat because writers holding only AppSupport.sessionLock
            // could change prefs while this thread waits.
            synchronized (AppSupport.sessionLock) {
                if (requestId != requestCounter.get()
                        || !Membership.isActivityAlive(activity)
                        || !matchesWechatTicket(activity.getApplicationContext()
                        .getSharedPreferences("cook_online_membership", Context.MODE_PRIVATE), loginTicket, authDeviceId)) {
                    return false;
                }
                return EditorCommit.commitTracked(activity.getApplicationContext()
                        .getSharedPreferences("cook_online_membership", Context.MODE_PRIVATE)
                        .edit()
                        .putString("token", accessToken)
                        .putString("user_id", userId)
                        .putBoolean("wechat_linked", true)
                        .putLong("wechat_linked_verified_at", System.currentTimeMillis())
                        .remove("wechat_login_ticket")
                        .remove("wechat_login_device_id")
                        .remove("wechat_login_launch_url")
                        .remove("wechat_login_qr_url")
                        .remove("wechat_login_expires_at"));
            }
        }
    }

    /**
     * Any action other than show_plans, redeem, redeem_with_code, or "payment:" plus month, year
     * or lifetime falls back to show_plans. "payment:" is eight characters, so substring(8) is the
     * plan: "payment:year" starts payment for "year" with 15, while "payment:week" shows the VIP
     * dialog with 5.
     */
    public static void routeMembershipAction(Activity activity, String action) {
        String route = action;
        if (!"show_plans".equals(route)
                && !"redeem".equals(route)
                && !"redeem_with_code".equals(route)
                && (!route.startsWith("payment:")
                || (!"month".equals(route.substring(8))
                && !"year".equals(route.substring(8))
                && !"lifetime".equals(route.substring(8))))) {
            route = "show_plans";
        }
        if ("redeem_with_code".equals(route)) {
            android.widget.Toast.makeText(activity, "微信已绑定，请重新输入激活码", android.widget.Toast.LENGTH_LONG).show();
            Membership.showPaywall(activity);
        } else if ("redeem".equals(route)) {
            Membership.showPaywall(activity);
        } else if (route.startsWith("payment:")) {
            AppHolder.startMembershipPayment(activity, route.substring(8), 15);
        } else {
            PaymentDialog.showVipDialog(activity, 5, null);
        }
    }
    /**
     * Each status check increments this; a result whose id no longer equals the current value is
     * stale and rejected.
     */
    public static final AtomicLong requestCounter = new AtomicLong();

    /**
     * Held while reading or clearing ticket fields; bindWechatAccount takes it before
     * AppSupport.sessionLock.
     */
    public static final Object stateLock = new Object();

    /**
     * Holding stateLock keeps this check from interleaving with clearWechatLogin or
     * bindWechatAccount. A null context gives false.
     */
    public static boolean isWechatLoginValid(Context context, String loginTicket, String authDeviceId) {
        if (context == null) return false;
        synchronized (stateLock) {
            return matchesWechatTicket(context.getApplicationContext()
                    .getSharedPreferences("cook_online_membership", Context.MODE_PRIVATE), loginTicket, authDeviceId);
        }
    }

    /**
     * The ticket must be non-empty and equal the stored one. A null or empty device id skips the
     * device comparison, and null prefs give false.
     */
    public static boolean matchesWechatTicket(SharedPreferences prefs, String loginTicket, String authDeviceId) {
        return prefs != null
                && !loginTicket.isEmpty()
                && loginTicket.equals(prefs.getString("wechat_login_ticket", ""))
                && (authDeviceId == null || authDeviceId.isEmpty() || authDeviceId.equals(prefs.getString("wechat_login_device_id", "")));
    }

    /**
     * True only when expectedAction is non-empty and equals the stored pending action.
     */
    public static boolean isPendingWechatAction(Context context, String expectedAction) {
        synchronized (pendingLock) {
            return !expectedAction.isEmpty()
                    && expectedAction.equals(context.getApplicationContext()
                    .getSharedPreferences("cook_online_membership", Context.MODE_PRIVATE)
                    .getString("pending_wechat_action", ""));
        }
    }

    /**
     * The cheap checks run first; the locked preference read happens only when the id is current
     * and the activity alive.
     */
    public static boolean isLoginCurrent(Activity activity, String loginTicket, String authDeviceId, long requestId) {
        return requestId == requestCounter.get()
                && Membership.isActivityAlive(activity)
                && isWechatLoginValid(activity, loginTicket, authDeviceId);
    }

    public static final Object activityLock = new Object();

    public static final Object pendingLock = new Object();

    /**
     * Held weakly so a finished activity can be collected; trackActivity replaces the reference
     * rather than mutating it.
     */
    public static WeakReference<Activity> currentActivityRef = new WeakReference<>(null);

    /**
     * Returns the tracked activity when alive, else the fallback's referent when alive, else null
     * (also for a null fallback).
     */
    public static Activity resolveActivity(WeakReference<Activity> fallback) {
        synchronized (activityLock) {
            Activity current = currentActivityRef.get();
            if (Membership.isActivityAlive(current)) return current;
        }
        Activity activity = fallback == null ? null : fallback.get();
        return Membership.isActivityAlive(activity) ? activity : null;
    }

    /**
     * The first launch is limited to the package set on the intent; if it throws, the same URI is
     * retried with any handler. Returns false only when both launches fail.
     */
    public static boolean openWechat(Activity activity, String path) {
        try {
            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
            appIntent.setPackage("com.tencent.mm");
            activity.startActivity(appIntent);
            return true;
        } catch (Exception e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(path)));
                return true;
            } catch (Exception ignored) {
                return false;
            }
        }
    }

    /**
     * Tries the patterns in order, each read as UTC, and returns the first parse in epoch
     * milliseconds. Null, blank or unparseable input gives 0.
     */
    public static long parseUtcTime(String value) {
        if (value == null || value.trim().isEmpty()) return 0L;
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm:ss"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = format.parse(value.trim());
                if (date != null) return date.getTime();
            } catch (Exception ignored) {
            }
        }
        return 0L;
    }

    public static final AtomicLong verifyCounter = new AtomicLong();

    /**
     * Clears resumeInProgress so a new resumeMembership can start. If a request arrived meanwhile,
     * it consumes that flag and posts a DispatchRunnable3 to the tracked activity's UI thread, but
     * only while a pending action is still stored.
     */
    public static void resumePendingAction(Context context) {
        resumeInProgress.set(false);
        if (resumePending.getAndSet(false)) {
            Activity activity = resolveActivity(null);
            if (activity != null && !context.getApplicationContext()
                    .getSharedPreferences("cook_online_membership", Context.MODE_PRIVATE)
                    .getString("pending_wechat_action", "")
                    .isEmpty()) {
                WeakReference<Activity> activityRef = new WeakReference<>(activity);
                activity.runOnUiThread(new DispatchRunnable3(activityRef, context, false, 5));
            }
        }
    }

    public static final AtomicBoolean resuming = new AtomicBoolean();

    // true while a membership resume thread is running
    public static final AtomicBoolean resumeInProgress = new AtomicBoolean();

    // another resume was requested while one was running
    public static final AtomicBoolean resumePending = new AtomicBoolean();

    /**
     * Dead activities are ignored. Switching to another activity while a resume runs sets
     * resumePending, so resumePendingAction repeats the work for it.
     */
    public static void trackActivity(Activity activity) {
        if (!Membership.isActivityAlive(activity)) return;
        synchronized (activityLock) {
            Activity previous = currentActivityRef.get();
            currentActivityRef = new WeakReference<>(activity);
            if (previous != null && previous != activity && resumeInProgress.get()) {
                resumePending.set(true);
            }
        }
    }

    /**
     * Nothing starts unless a pending action is stored. compareAndSet lets only one resume thread
     * start; a caller that loses only sets resumePending.
     */
    public static void resumeMembership(Activity activity) {
        if (!Membership.isActivityAlive(activity)) return;
        trackActivity(activity);
        Context context = activity.getApplicationContext();
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        String expectedAction = AppSupport.membershipPrefs(context).getString("pending_wechat_action", "");
        if (expectedAction.isEmpty()) return;
        if (!resumeInProgress.compareAndSet(false, true)) {
            resumePending.set(true);
            return;
        }
        new Thread(new MultiTaskRunnable2(context, activityRef, expectedAction, 6), "cook-wechat-membership-resume").start();
    }

    /**
     * Both ticket and device id must be stored. An expiry at or before now, including an unset 0,
     * clears the ticket and, if that clear succeeded, the pending action, then shows a toast.
     * Otherwise a new request id supersedes earlier checks before the status thread starts.
     */
    public static void checkWechatLoginStatus(Activity activity) {
        if (!Membership.isActivityAlive(activity)) return;
        trackActivity(activity);
        SharedPreferences prefs = AppSupport.membershipPrefs(activity);
        String loginTicket = prefs.getString("wechat_login_ticket", "");
        String authDeviceId = prefs.getString("wechat_login_device_id", "");
        if (loginTicket.isEmpty() || authDeviceId.isEmpty()) return;
        long expiresAt = prefs.getLong("wechat_login_expires_at", 0L);
        if (expiresAt <= System.currentTimeMillis()) {
            if (clearWechatLogin(prefs, loginTicket, authDeviceId)) {
                clearPendingWechatAction(activity);
            }
            android.widget.Toast.makeText(activity, "微信登录会话已过期，请重新发起", android.widget.Toast.LENGTH_LONG).show();
            return;
        }
        long requestId = requestCounter.incrementAndGet();
        new Thread(new WechatStatusRunnable(activity, loginTicket, authDeviceId, requestId), "cook-account-wechat-status").start();
    }

}
