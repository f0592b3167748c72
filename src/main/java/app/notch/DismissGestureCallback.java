/*
 * Reacts to the end of a charge island dismiss gesture and ignores any result whose token no
 * longer matches ChargeIslandHelper.generation.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.os.SystemClock;
import android.util.Log;

public final class DismissGestureCallback extends AccessibilityService.GestureResultCallback {
    public final long token;

    public DismissGestureCallback(long token) {
        this.token = token;
    }

    @Override
    public void onCompleted(GestureDescription gestureDescription) {
        // A newer generation means this gesture is stale, so neither the follow-up nor the log
        // runs.
        if (this.token != ChargeIslandHelper.generation) {
            return;
        }
        // Completion schedules ShowSuccessTask 12 ms later on the main handler and logs the time
        // since lastUpdate; cancellation instead flushes pending work.
        ChargeIslandHelper.mainHandler.postDelayed(new ShowSuccessTask(this, 26), 12);
        Log.d("CookChargeIsland", "native charge island fast dismiss completed in " + (SystemClock.elapsedRealtime() - ChargeIslandHelper.lastUpdate) + "ms");
    }

    @Override
    public void onCancelled(GestureDescription gestureDescription) {
        if (this.token != ChargeIslandHelper.generation) {
            return;
        }
        ChargeIslandHelper.flushPending();
        Log.d("CookChargeIsland", "native charge island dismiss gesture cancelled");
    }
}
