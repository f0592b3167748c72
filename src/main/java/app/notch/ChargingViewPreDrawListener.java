/*
 * Pre-draw listener that queues a rebuild of a charging view on the next animation frame. It only
 * does so while it is still that view's registered listener and the load generation and model id
 * it captured still match a started, attached view. It returns true on every path, so it never
 * cancels the draw.
 */
package app.notch;

import android.view.ViewTreeObserver;

import com.zentenix.notchscreenview.customviews.CustomNotchChargingView;

public final class ChargingViewPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final CustomNotchChargingView view;
    public final long startTime;
    public final int expectedValue;

    public ChargingViewPreDrawListener(CustomNotchChargingView view, long startTime, int expectedValue) {
        this.view = view;
        this.startTime = startTime;
        this.expectedValue = expectedValue;
    }

    @Override
    public boolean onPreDraw() {
        CustomNotchChargingView chargingView = view;
        // A stale listener leaves the pending tasks alone, so it cannot cancel a newer generation's
        // work. The current one clears them on its pass.
        if (chargingView.preDrawListener != this) {
            return true;
        }
        chargingView.clearPendingTasks();
        // Every value captured at creation must still match; a newer load that changes
        // loadGeneration or modelId turns this pass into a no-op.
        if (startTime == chargingView.loadGeneration && expectedValue == chargingView.modelId && chargingView.started && chargingView.attached && chargingView.loadedModelId == expectedValue) {
            PermissionReturnTask rebuildTask = new PermissionReturnTask(chargingView, startTime, expectedValue);
            chargingView.pendingRunnable = rebuildTask;
            chargingView.animationView.postOnAnimation(rebuildTask);
        }
        return true;
    }
}
