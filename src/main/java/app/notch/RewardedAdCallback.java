/*
 * Callback for one CallbackJob that acts as a readiness condition, a result handler and a state
 * listener. onResult accepts only the job's current request and then fails, abandons, completes or
 * retries once. onStateChanged posts a CookPlusHelper to the controller's main handler.
 */
package app.notch;

import kotlin.Unit;
import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

public final class RewardedAdCallback implements NotifCondition, ResultCallback2, StateListener4 {

    public final CallbackJob owner;

    public RewardedAdCallback(CallbackJob owner) {
        this.owner = owner;
    }

    @Override
    public boolean isSatisfied() {
        return owner.isLoaded();
    }

    @Override
    public void onResult(TimedRequest ct, TaskState ft, Object result) {
        CallbackJob owner = this.owner;
        Unit adResult = (Unit) result;

        // A stale result is dropped: the job is cancelled, is no longer the controller's pending
        // task, or is waiting on a different request.
        if (owner.cancelled || owner.controller.pendingTask != owner || owner.pendingRequest != ct) {
            return;
        }
        owner.pendingRequest = null;

        if (!owner.isActive()) {
            owner.abandon();
            return;
        }
        // Once the deadline has passed, the job fails whatever the state.
        if (SystemClock.elapsedRealtime() >= owner.deadline) {
            owner.fail();
            return;
        }

        TaskState state = ft;
        if (state == TaskState.TIMED_OUT || state == TaskState.UNAVAILABLE || state == TaskState.CANCELLED) {
            owner.fail();
            return;
        }

        if (!owner.isShowing()) {
            boolean alreadyRetried = owner.retried;
            // Only one retry is allowed, and only from READY or REJECTED.
            if (alreadyRetried || (state != TaskState.READY && state != TaskState.REJECTED)) {
                owner.fail();
                return;
            }

            if (!owner.isLoaded()) {
                if (owner.isActive()) {
                    owner.fail();
                } else {
                    owner.abandon();
                }
                return;
            }

            // While the shared request queue is active, the job completes instead of retrying.
            if (SettingsHelper.requestQueue.config.active) {
                owner.complete();
                return;
            }

            owner.retried = true;
            try {
                Activity activity = (Activity) owner.controller.activityRef.get();
                // The retry registers a new callback for the same job. A false result or a
                // RuntimeException both fail the job.
                if (!Preconditions.verifyMembership(activity, new RewardedAdCallback(owner))) {
                    owner.fail();
                }
            } catch (RuntimeException e) {
                owner.fail();
            }
        }
    }

    @Override
    public void onStateChanged(boolean dataLoaded, boolean isRefreshing, String timestamp) {
        CallbackJob owner = this.owner;
        // Nothing is posted once the controller is released.
        if (owner.controller.released) {
            return;
        }
        Handler handler = owner.controller.mainHandler;
        CookPlusHelper telemetry = new CookPlusHelper(owner, dataLoaded, isRefreshing, 0);
        handler.post(telemetry);
    }
}
