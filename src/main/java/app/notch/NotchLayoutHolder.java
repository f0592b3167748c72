/*
 * Snapshot taken when a layout update begins. The constructor records two orientation root
 * layouts, their current render states and epochs, the transition generation and the rotation at
 * that moment, along with the scroller and container. Those fields are final, so they never track
 * later changes. Only sizing and pending can change afterwards. The accessibility service comes
 * from the secondary root.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import cook.display.CookOrientationRootLayout;

/**
 * 布局更新状态持有者
 */
public final class NotchLayoutHolder {
    public final AccessibilityService service;
    public final DynamicNotchScroller scroller;
    public final FlexibleRelativeLayout container;
    public final DynamicState gestureHelper;
    public final CookOrientationRootLayout primaryRoot;
    public final CookOrientationRootLayout secondaryRoot;
    public final PinnedSurface primaryState;
    public final PinnedSurface secondaryState;
    public final PinnedSurface fallbackState;
    public final int primaryId;
    public final int secondaryId;
    public final long baseline;
    public final int orientation;
    public final AnimState options;
    public boolean sizing;
    public boolean pending;

    public NotchLayoutHolder(CookOrientationRootLayout primaryRoot,
                             CookOrientationRootLayout secondaryRoot,
                             DynamicNotchScroller scroller,
                             FlexibleRelativeLayout container,
                             PinnedSurface fallbackState) {
        // Animation options start enabled on each new holder, before anything else is assigned.
        AnimState states = new AnimState();
        states.enabled = true;
        this.options = states;
        this.primaryRoot = primaryRoot;
        this.secondaryRoot = secondaryRoot;
        this.scroller = scroller;
        this.container = container;
        this.primaryState = primaryRoot.currentRenderState();
        this.secondaryState = secondaryRoot.currentRenderState();
        // With no fallback passed, the fallback is the primary root's render state captured two
        // lines earlier.
        this.fallbackState = fallbackState == null ? primaryState : fallbackState;
        service = secondaryRoot.accessibilityService;
        // The generation and rotation are read once here, so later comparisons against them see
        // the values from construction time.
        baseline = NotchOrientation.transitionState.generation;
        orientation = NotchOrientation.currentRotation();
        // Epochs are copied out of the render states so a later check can tell whether a root's
        // state was replaced.
        primaryId = primaryState.epoch;
        secondaryId = secondaryState.epoch;
        NotchFocusController.refreshServiceState();
        // The gesture helper is built last, from the same scroller and container stored above.
        gestureHelper = new DynamicState(scroller, container);
    }
}
