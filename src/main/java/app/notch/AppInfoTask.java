/*
 * Background runnable that does one of two blocking jobs, chosen by kind, then hands the outcome
 * to the activity's UI thread. Kind 0 calls AppSupport.fetchAccount for a request id. It drops
 * both the result and any error if Membership.requestCounter has moved on since that id was
 * issued. Any other kind fetches the latest release and posts it with the installed version code,
 * or posts a fallback task if either step throws.
 */
package app.notch;

import android.app.Activity;

import org.json.JSONObject;

public final class AppInfoTask implements Runnable {
    public final int kind;
    public final Activity activity;
    public final long requestId;

    public AppInfoTask(Activity activity, long requestId, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                final long requestId = this.requestId;
                final Activity activity = this.activity;
                try {
                    JSONObject response = AppSupport.fetchAccount(activity, false, requestId);
                    // Only deliver results for the most recent request.
                    if (requestId != Membership.requestCounter.get()) {
                        return;
                    }
                    activity.runOnUiThread(new TaskRunnable4(this, 6, response));
                    return;
                } catch (Exception e) {
                    // Errors follow the same rule as results: only the request that is still
                    // current shows them.
                    if (requestId == Membership.requestCounter.get()) {
                        Membership.showError(activity, e);
                        return;
                    }
                    return;
                }
            }
            default: {
                Activity activity = this.activity;
                try {
                    AnimationSet latestRelease = ReleaseChecker.fetchLatestRelease();
                    // The version code lookup sits inside the same try, so a missing package lands
                    // in the same catch as a failed fetch.
                    activity.runOnUiThread(new DelayedTask5(this, latestRelease, activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode, 0));
                    return;
                } catch (Exception ignored) {
                    activity.runOnUiThread(new ShowSuccessTask(this, 12));
                    return;
                }
            }
        }
    }
}
