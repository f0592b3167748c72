/*
 * Passes touches to a ChargingPanel2 and, except for outside touches, on to the children. An
 * outside touch shows the panel and is consumed. A down touch restarts the 20-second hide timer
 * and clears `visible`. An up touch shows the panel when `visible` is false.
 */
package app.notch;

import androidx.appcompat.view.ContextThemeWrapper;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public final class TouchInterceptLayout extends FrameLayout {

    public final ChargingPanel2 controller;

    public TouchInterceptLayout(ChargingPanel2 controller, ContextThemeWrapper context) {
        super(context);
        this.controller = controller;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
            controller.show();
            return true;
        } else {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                Handler handler = controller.mainHandler;
                Runnable runnable = controller.hideRunnable;
                handler.removeCallbacks(runnable);
                // Removes the pending hide first, so each touch starts a fresh 20,000 ms delay
                // instead of adding a second callback.
                handler.postDelayed(runnable, 20000L);
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP && !controller.visible) {
                controller.show();
            }
            // Cleared only after the up check above. So a DOWN followed by an UP calls show() on
            // the UP, unless something sets `visible` in between.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                controller.visible = false;
            }
            return super.dispatchTouchEvent(event);
        }
    }
}
