/*
 * Delayed work with two unrelated modes that share the same fields. Mode 0 brings the user back to
 * PermissionActivity for a PermissionTracker, and mode 1 starts a charging view's animation. Both
 * compare a token captured at creation with the target's current generation, so a task left from
 * an older request does nothing.
 */
package app.notch;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.zentenix.notchscreenview.activity.PermissionActivity;
import com.zentenix.notchscreenview.customviews.CustomNotchChargingView;

import java.security.SecureRandom;
import java.util.Random;

public final class PermissionReturnTask implements Runnable {
    public final int mode;
    public final Object target;
    public final long token;
    public final int requestCode;

    public PermissionReturnTask(PermissionTracker tracker, int requestCode, long token) {
        this.mode = 0;
        this.target = tracker;
        this.requestCode = requestCode;
        this.token = token;
    }

    public PermissionReturnTask(CustomNotchChargingView view, long token, int modelId) {
        this.mode = 1;
        this.target = view;
        this.token = token;
        // For a charging view, requestCode holds the model id.
        this.requestCode = modelId;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                PermissionTracker tracker = (PermissionTracker) this.target;
                int i = this.requestCode;
                // On any mismatch, such as another tracker now being active or its state having
                // changed, the tracker is left untouched.
                if (tracker.generation == this.token && PermissionTracker.activeInstance.get() == tracker && tracker.state == i && tracker.isActivityAlive()) {
                    long elapsed = SystemClock.elapsedRealtime() - tracker.startTime;
                    // Past 90 seconds since startTime the tracker is invalidated instead of returning
                    if (elapsed >= 0 && elapsed <= 90000) {
                        // When the service is not yet ready, the method returns without
                        // invalidating, so the tracker stays valid for a later run.
                        if (!tracker.isServiceReady(i)) {
                            return;
                        }
                        Activity activity = tracker.activity;
                        tracker.invalidate();
                        // Zero is excluded because the failure path below writes resumeTime back
                        // to 0, so a zero ticket could not be told apart from no ticket.
                        Random random = new SecureRandom();
                        long ticket;
                        do {
                            ticket = random.nextLong();
                        } while (ticket == 0);
                        tracker.resumeTime = ticket;
                        tracker.lastEvent = SystemClock.elapsedRealtime();
                        Intent intent = new Intent(activity, PermissionActivity.class);
                        // Extras are copied only when both the activity's intent and its extras
                        // exist.
                        if (activity.getIntent() != null && activity.getIntent().getExtras() != null) {
                            intent.putExtras(activity.getIntent().getExtras());
                        }
                        // FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_REORDER_TO_FRONT
                        intent.putExtra("cook_permission_bound_return_ticket", ticket).addFlags(537001984);
                        try {
                            activity.startActivity(intent);
                            Log.d("CookPermissionReturn", "bound Settings return requested: " + EnumNames.sourceName(i));
                            return;
                        } catch (RuntimeException e) {
                            // Clearing resumeTime drops a ticket that no started activity will
                            // carry; the tracker was already invalidated above.
                            tracker.resumeTime = 0L;
                            Log.w("CookPermissionReturn", "system refused foreground return; manual Back remains available", e);
                            return;
                        }
                    }
                    // A negative elapsed time is handled the same way as a timeout.
                    tracker.invalidate();
                    return;
                }
                return;
            }
            default: {
                CustomNotchChargingView view = (CustomNotchChargingView) this.target;
                int modelId = this.requestCode;
                // The reference is cleared before the checks, so it is dropped even when the
                // animation is skipped.
                view.pendingRunnable = null;
                // Playback needs the same load generation and model, a started and attached view,
                // and that same model actually loaded.
                if (this.token == view.loadGeneration && modelId == view.modelId && view.started && view.attached && view.loadedModelId == modelId) {
                    view.animationView.playAnimation();
                    return;
                }
                return;
            }
        }
    }
}
