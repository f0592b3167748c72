/*
 * Gesture listener that classifies a fling by its dominant axis and acts only on a long, fast
 * downward fling, which starts a VoipContinuation flow for the controller's active call. On the
 * chosen axis, both distance and velocity must exceed 100. Qualifying horizontal and upward flings
 * are consumed without any action, and all other flings are left unhandled.
 */
package app.notch;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

public final class SwipeListener extends GestureDetector.SimpleOnGestureListener {

    public final DelayedCall host;
    public final FlexibleRelativeLayout layout;

    public SwipeListener(DelayedCall host, FlexibleRelativeLayout layout) {
        super();
        this.host = host;
        this.layout = layout;
    }

    @Override
    public final boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
        if (upEvent == null) return false;
        // A missing down event is treated as starting at (0, 0), so the deltas become the up
        // event's absolute coordinates.
        float downX = downEvent == null ? 0.0F : downEvent.getX();
        float downY = downEvent == null ? 0.0F : downEvent.getY();
        float upX = upEvent.getX();
        float deltaX = upX - downX;
        float upY = upEvent.getY();
        float deltaY = upY - downY;
        // A tie goes to the horizontal branch. For example, down (50, 10) and up (60, 200) with
        // velocityY 900 give deltaY 190 against deltaX 10, a vertical fling that passes both
        // thresholds.
        if (Math.abs(deltaY) > Math.abs(deltaX)) {
            if (Math.abs(deltaY) > 100f && Math.abs(velocityY) > 100f) {
                if (deltaY > 0f) {
                    DelayedCall host = this.host;
                    int height = this.layout.getHeight();
                    CallOverlayController controller = host.controller;
                    CallEvent request = controller.activeCall;
                    // With no active call nothing is started, yet the downward fling is still
                    // reported as handled.
                    if (request != null) {
                        VoipContinuation flow = new VoipContinuation(controller, new ErrorForwardingCallback(controller, 5));
                        CallStartAction flowCallback = new CallStartAction(controller, request, 1);
                        // The error handler receives the down x and the layout height measured at
                        // fling time.
                        XiaomiGestureTask flowOnError = new XiaomiGestureTask(controller, downX, height, flow);
                        DispatchRunnable5 flowOnComplete = new DispatchRunnable5(flow, 2);
                        flow.start(request, flowCallback, flowOnError, flowOnComplete, false);
                    }
                    return true;
                }
            } else {
                return false;
            }
        } else if (!(Math.abs(deltaX) > 100f) || !(Math.abs(velocityX) > 100f)) {
            return false;
        }
        return true;
    }
}
