/*
 * Captures the context of a notch scroll at construction: the animator's view and saved size, the
 * scroller and its current page, the running accessibility service, and the current transition
 * generation. The four boolean flags start false and are the only fields that can change
 * afterwards.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.view.View;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

public final class NotchScrollState {
    public final SizeAnimator config;
    public final View rootView;
    public final DynamicNotchScroller scroller;
    public final FlexibleRelativeLayout pageView;
    public final long totalUptime;
    public final int flags;
    public final int gravity;
    public final AccessibilityService accessibilityService;
    public boolean isVisible;
    public boolean isDragging;
    public boolean isTouched;
    public boolean isAnimating;

    public NotchScrollState(SizeAnimator config, DynamicNotchScroller scroller) {
        this.config = config;
        this.rootView = config.view;
        this.scroller = scroller;
        this.pageView = scroller.getCurrentPageView();
        this.accessibilityService = AppHolder.getService();
        // This field holds the transition state's generation counter as it was at construction,
        // not an uptime.
        this.totalUptime = NotchOrientation.transitionState.generation;
        // savedWidth is stored in gravity and savedHeight in flags.
        this.gravity = config.savedWidth;
        this.flags = config.savedHeight;
    }

}
