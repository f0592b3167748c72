/*
 * Defers a NotchFocusController.applyPageNow call by capturing its arguments, so the call can be
 * posted as a Runnable. The variant field decides the only difference between the two calls:
 * variant 0 passes true as the flag after the service, and any other value passes false. The final
 * argument is always null.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

public final class DynamicNotchScrollTask implements Runnable {
    public final int variant;
    public final DynamicNotchScroller scroller;
    public final int position;
    public final boolean enabled;
    public final long startTime;
    public final long endTime;
    public final AccessibilityService service;

    public DynamicNotchScrollTask(DynamicNotchScroller scroller, int position,
                                         boolean enabled, long startTime, long endTime, AccessibilityService service, int variant) {
        this.variant = variant;
        this.scroller = scroller;
        this.position = position;
        this.enabled = enabled;
        this.startTime = startTime;
        this.endTime = endTime;
        this.service = service;
    }

    @Override
    public void run() {
        // Every variant other than 0 takes the default branch, so values such as 1 or -1 behave
        // the same.
        switch (this.variant) {
            case 0:
                NotchFocusController.applyPageNow(
                        this.scroller,
                        this.position,
                        this.enabled,
                        this.startTime,
                        this.endTime,
                        this.service,
                        true,
                        null
                );
                break;
            default:
                NotchFocusController.applyPageNow(
                        this.scroller,
                        this.position,
                        this.enabled,
                        this.startTime,
                        this.endTime,
                        this.service,
                        false,
                        null
                );
                break;
        }
    }
}
