/*
 * Gates member-only features per activity. When the stored credential does not grant the feature,
 * it registers one pending check per activity, then either shows an offline hint or starts a
 * verification, and reports false. activeRequests is shared static state keyed weakly by activity,
 * and lastToastTime throttles the offline hint across all callers. cancelVerification drops an
 * entry and removes its queued retry from the activity's decor view.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.widget.Toast;

import com.zentenix.notchscreenview.activity.PermissionActivity;

import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

public abstract class MembershipGuard {
    public static final WeakHashMap<Activity, MembershipCheck> activeRequests = new WeakHashMap<>();
    public static long lastToastTime;

    /**
     * When access is valid, onSuccess runs at once and its result is returned. Otherwise the
     * method returns whether a check is now pending for the activity, which stays true in the
     * offline case because that request is not removed.
     */
    public static boolean checkMembership(PermissionActivity activity, String featureKey, BooleanSupplier onSuccess) {
        if (!ActivityPolicy.isActivityReady(activity)) {
            return false;
        }
        boolean membershipValid = verifyMembership(activity, featureKey, new DelayedRunnable(onSuccess, 10));
        return membershipValid ? onSuccess.getAsBoolean() : activeRequests.containsKey(activity);
    }

    public static boolean hasValidCredential(Context context, String featureKey) {
        CookUtils.recordCapabilityObservation(context, featureKey);
        CapabilityInfo status = CookUtils.queryMembershipStatus(context, featureKey);
        // Access is granted only for state 2, an expiry not before minExpiry, and a status issued
        // for this same feature.
        return status.state == 2 && status.expiresAt >= status.minExpiry && featureKey.equals(status.feature);
    }

    public static boolean verifyMembership(Activity activity, String featureKey, Runnable onSuccess) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        boolean membershipValid = !CookLauncherUtils.isRestricted(activity) && hasValidCredential(activity, featureKey);
        if (membershipValid) {
            return true;
        }
        WeakHashMap<Activity, MembershipCheck> requests = activeRequests;
        MembershipCheck existing = requests.get(activity);
        // A pending check for the same feature is left in place. One for another feature is
        // cancelled and replaced.
        if (existing != null && featureKey.equals(existing.featureKey)) {
            return false;
        }
        cancelVerification(activity);
        MembershipCheck request = new MembershipCheck(activity, featureKey, onSuccess);
        requests.put(activity, request);
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService("connectivity");
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            long now = SystemClock.elapsedRealtime();
            long j = lastToastTime;
            // Show the offline hint at most once every 5 seconds
            if (now >= j && now - j < 5000) {
                return false;
            }
            lastToastTime = now;
            Toast.makeText(activity, "当前离线且没有可用会员凭证，请联网刷新后重试", Toast.LENGTH_LONG).show();
            return false;
        }
        boolean started = Preconditions.verifyMembership(activity, new ActionDispatcher(request, 8, activity));
        if (started) {
            Toast.makeText(activity, "正在验证会员功能", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The request is dropped again only when the verification could not be started.
        requests.remove(activity);
        return false;
    }

    public static void cancelVerification(Activity activity) {
        MembershipCheck request = activeRequests.remove(activity);
        if (request != null) {
            request.activity.getWindow().getDecorView().removeCallbacks(request.retryTask);
        }
    }
}
