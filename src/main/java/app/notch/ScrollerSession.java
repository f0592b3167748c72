/*
 * Bundles what a scroll session needs: the accessibility service taken from the state, a tag, and
 * fields for time, a pre-draw waiter and closed and dirty flags.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

import java.lang.ref.WeakReference;

// Weakly holds a scroller together with its accessibility service and a unique serial number.
public final class ScrollerSession {

    public final WeakReference scrollerRef;
    public final AccessibilityService service;
    public final long serial;
    public final Object tag;
    public long lastTime;
    public PreDrawWaiter listener;
    public boolean closed;
    public boolean dirty;

    public ScrollerSession(NotchState2 state, DynamicNotchScroller scroller, Object tag) {
        this.tag = tag;
        // The pre-increment advances the shared NotchPageManager counter by one for each new
        // session.
        this.serial = ++NotchPageManager.lastTimestamp;
        this.service = state.service;
        // The scroller is weakly held, so get() returns null once it is collected.
        this.scrollerRef = new WeakReference(scroller);
    }
}
