package app.notch;

import android.accessibilityservice.AccessibilityService;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

/**
 * Snapshot of a scroller and one of its pages, taken when an island step is scheduled. It stays
 * current while the same service (same service epoch) runs and the scroller is still the current,
 * attached one.
 */
public final class DynamicState {
    public final DynamicNotchScroller scroller;
    public final FlexibleRelativeLayout layout;
    public final AccessibilityService service;
    public final long serviceEpoch;
    /** The show request's pendingStamp that keeps the island this state belongs to. */
    public long stamp;

    public DynamicState(DynamicNotchScroller scroller, FlexibleRelativeLayout layout) {
        this.scroller = scroller;
        this.layout = layout;
        this.service = NotchPageManager.getAccessibilityService();
        this.serviceEpoch = NotchPageManager.serviceEpoch;
        this.stamp = NotchFocusController.pendingStamp;
    }

    public boolean isCurrent() {
        return scroller != null && layout != null && service != null
                && service == NotchPageManager.getAccessibilityService()
                && serviceEpoch == NotchPageManager.serviceEpoch
                && scroller == NotchPageManager.getCurrentScroller()
                && scroller.isAttachedToWindow();
    }

    /** Current, and the scroller still shows the captured page. */
    public boolean isShown() {
        return isCurrent() && scroller.getCurrentPageView() == layout;
    }
}
