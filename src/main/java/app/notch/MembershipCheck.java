/*
 * Checks whether an activity holds a valid credential for one feature key and runs the callback
 * once it does. Each check first confirms that it is still the activity's registered request in
 * MembershipGuard.activeRequests and that the activity is alive, so a newer check or a finishing
 * activity ends the chain quietly. While the credential is missing, retryTask is posted on the
 * window's decor view, and attempts records the next attempt number.
 */
package app.notch;

import android.app.Activity;
import android.widget.Toast;

public final class MembershipCheck
{
    public final Activity activity;
    public final String featureKey;
    public final Runnable onVerified;
    public int attempts;
    public final DelayedRunnable retryTask = new DelayedRunnable(this, 11);

    public MembershipCheck(Activity activity, String featureKey, Runnable onVerified)
    {
        this.activity = activity;
        this.featureKey = featureKey;
        this.onVerified = onVerified;
    }

    public final void verify(int attempt)
    {
        // Another check may have replaced this one for the activity. That case, or a finishing or
        // destroyed activity, stops here without a callback or a toast.
        if (MembershipGuard.activeRequests.get(activity) != this || activity.isFinishing() || activity.isDestroyed())
        {
            return;
        }
        final String targetKey = featureKey;

        if (!CookLauncherUtils.isRestricted(activity) && MembershipGuard.hasValidCredential(activity, targetKey))
        {
            // The pending verification is cancelled before the callback runs, so the callback
            // happens at most once for this request.
            MembershipGuard.cancelVerification(activity);
            onVerified.run();
            return;
        }

        // Retry twice with growing delays before giving up
        if (attempt < 2)
        {
            attempts = attempt + 1;
            // The attempt parameter is reused as the delay in milliseconds: attempt 0 waits 250 ms
            // and attempt 1 waits 550 ms.
            attempt = (attempt == 0) ? 250 : 550;
            activity.getWindow().getDecorView().postDelayed(retryTask, attempt);
            return;
        }

        // Reached on attempt 2 or later. Nothing more is posted, so the user only sees this long
        // toast.
        Toast.makeText(activity, "会员功能验证暂时未完成，请稍后重试", Toast.LENGTH_LONG).show();
    }
}
