/*
 * Runs one background membership sync against the server and, when the result is not a paid active
 * membership, tries to claim an upgrade trial and then fetches the membership again. Before each
 * GET the thread takes a generation number from CookOnlineMembership and hands the response to
 * applyMembershipIfCurrent, so a request started later elsewhere wins over this one. A static flag
 * stops overlapping calls from starting a second thread. After the server answers a claim with
 * 429, a timestamp stored in the membership preferences suppresses further claims for an hour.
 */
package cook.ios27;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.concurrent.atomic.AtomicBoolean;

import app.notch.ApiException;
import app.notch.AppSupport;

import org.json.JSONObject;

public final class CookMembershipSyncBridge {
    /**
     * The legacy trial start time lives in its own preferences file; a positive value there is
     * sent with the claim and reused as the start time when a trial is granted.
     */
    private static final String LEGACY_TRIAL_PREFS = "time_pref_key";
    private static final String LEGACY_TRIAL_STARTED_AT = "trial_start_date";
    /**
     * Set while a sync thread runs and cleared in its finally block, so every exit path, including
     * the early returns, lets the next refresh start.
     */
    private static final AtomicBoolean REFRESHING = new AtomicBoolean();

    private CookMembershipSyncBridge() {
    }

    /**
     * Uses the long version code on API 28 and later and the int field before that; any lookup
     * failure yields 0.
     */
    private static long appVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (Exception error) {
            return 0L;
        }
    }

    /**
     * Returns an empty string instead of throwing when the package lookup fails.
     */
    private static String appVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception error) {
            return "";
        }
    }

    /** Refreshes the server-backed membership cache in the background, claiming an upgrade trial if not active. */
    public static void refreshAsync(Context context) {
        // compareAndSet checks and claims the flag in one atomic step, so a call made while a sync
        // is running returns at once rather than queuing.
        if (context == null || !REFRESHING.compareAndSet(false, true)) return;
        Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    AppSupport.ensureSessionToken(appContext);
                    long generation = CookOnlineMembership.beginMembershipRequest();
                    JSONObject membership = AppSupport.requestWithSession(
                            appContext, "GET", "/api/v1/app/membership", null);
                    // If a newer request has started since this generation was taken, the response
                    // is dropped and the trial claim is skipped.
                    if (!CookOnlineMembership.applyMembershipIfCurrent(context, membership, generation)) return;
                    // Stricter than the cache rule: a response with status "trial", or with a
                    // pending legacy lifetime, counts as not active here, so it still goes on to
                    // the claim.
                    boolean active = membership.optBoolean("active", false)
                            && "active".equals(membership.optString("status", ""))
                            && !membership.optString("productId", "").isEmpty()
                            && !membership.optBoolean("legacyLifetimePending", false);

                    if (active) return;
                    SharedPreferences stateStore = appContext.getSharedPreferences("cook_online_membership", Context.MODE_PRIVATE);
                    long now = System.currentTimeMillis();
                    // A stored backoff time later than now skips the claim; 0 means no backoff has
                    // been set.
                    if (stateStore.getLong("upgrade_trial_backoff_until_ms", 0L) > now) return;
                    JSONObject claim = new JSONObject()
                            .put("appVersionName", appVersionName(appContext))
                            .put("appVersionCode", appVersionCode(appContext));
                    String stableDeviceIdentity = CookDeviceIdentity.trialDeviceId(appContext);
                    // With no device identity, the claim carries a flag in place of the ID field.
                    if (stableDeviceIdentity.isEmpty()) {
                        claim.put("trialIdentityUnavailable", true);
                    } else claim.put("trialDeviceId", stableDeviceIdentity);
                    long localStart = appContext.getSharedPreferences(LEGACY_TRIAL_PREFS, Context.MODE_PRIVATE)
                            .getLong(LEGACY_TRIAL_STARTED_AT, -1L);
                    if (localStart > 0L) {
                        claim.put("legacyTrialStartedAtMs", localStart).put("preserveLegacyTrialWindow", true);
                    }
                    try {
                        JSONObject result = AppSupport.requestWithSession(appContext, "POST", "/api/v1/app/upgrade-trial/claim", claim);
                        if (result.optBoolean("granted", false)) {
                            // A positive legacy start is kept rather than replaced with now, so a
                            // repeated grant does not move an existing trial window forward.
                            long startedAt = localStart > 0L ? localStart : System.currentTimeMillis();
                            appContext.getSharedPreferences(LEGACY_TRIAL_PREFS, Context.MODE_PRIVATE)
                                    .edit().putLong(LEGACY_TRIAL_STARTED_AT, startedAt).apply();
                        }
                    } catch (ApiException rateError) {
                        // Only 429 sets a backoff, of now plus 3,600,000 ms, which is one hour.
                        // Other API errors also end the run without the second fetch.
                        if (rateError.status == 429) stateStore.edit()
                                .putLong("upgrade_trial_backoff_until_ms", now + 3_600_000L).apply();
                        return;
                    } catch (Throwable ignored) {
                        return;
                    }
                    // After any claim that did not throw, granted or not, the membership is
                    // fetched again under a fresh generation so the cache reflects the claim
                    // result.
                    AppSupport.ensureSessionToken(appContext);
                    long trialGeneration = CookOnlineMembership.beginMembershipRequest();
                    membership = AppSupport.requestWithSession(appContext, "GET", "/api/v1/app/membership", null);
                    CookOnlineMembership.applyMembershipIfCurrent(context, membership, trialGeneration);
                } catch (Throwable ignored) {
                    // Background refresh failures are silent.
                } finally {
                    REFRESHING.set(false);
                }
            }
        }, "cook-membership-server-sync").start();
    }
}
