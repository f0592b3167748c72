/*
 * On each animation frame, resizes a notch view through ViewSizeOverride.applySize, or cancels the
 * animator when any check fails. A frame proceeds only if startTime equals
 * ViewStateTracker.version, the tracker still holds this animator, the override is applied, and
 * the service and the scroller's current page are the ones captured. The view must also be the
 * collapsed view, and the key_auto_small_notch_expand preference must be on (default true).
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.view.View;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

public final class NotchExpandListener implements ValueAnimator.AnimatorUpdateListener {
    public final long startTime;
    public final ValueAnimator animator;
    public final ViewSizeOverride controller;
    public final AccessibilityService service;
    public final FlexibleRelativeLayout layout;
    public final View view;
    public final int baseSize;
    public final ExpandCurve curve;
    public final int targetSize;

    public NotchExpandListener(long startTime, ValueAnimator animator, ViewSizeOverride controller, AccessibilityService service, FlexibleRelativeLayout layout, View view, int baseSize, ExpandCurve curve, int targetSize) {
        this.startTime = startTime;
        this.animator = animator;
        this.controller = controller;
        this.service = service;
        this.layout = layout;
        this.view = view;
        this.baseSize = baseSize;
        this.curve = curve;
        this.targetSize = targetSize;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator updated) {
        if (startTime != ViewStateTracker.version || ViewStateTracker.animator != animator || !controller.isApplied() || service != AppHolder.getService()) {
            animator.cancel();
            return;
        }
        DynamicNotchScroller scroller = AppHolder.getScroller();
        FlexibleRelativeLayout live = scroller == null ? null : scroller.getCurrentPageView();
        if (layout != live) {
            animator.cancel();
            return;
        }
        View anchor = NotchOrientation.findCollapsedView();

        if (anchor == this.view) {
            NativeWindowOwner owner = AppHolder.requireOrientationOwner();
            view.getContext();
            if (((SharedPreferences) owner.preferences.secondary).getBoolean("key_auto_small_notch_expand", true)) {
                // The animator must produce Float values; any other type throws ClassCastException
                // here.
                float progress = ((Float) updated.getAnimatedValue()).floatValue();
                int gain = 0;
                // Only the inner part of the animation gets the eased offset; the ends stay at the base size.
                if (!(progress <= 0.0f) && !(progress >= 1.0f)) {
                    float start = curve.span;
                    float scaled = curve.lower;
                    float value = EnumNames.scaleValue(1.0f, scaled, progress, scaled);
                    // Gain is (interpolated value - 1) times span, rounded. For a span of 20, an
                    // interpolated 0.8 gives round(-4.0) = -4, four below baseSize. At progress 0
                    // or 1, gain stays 0.
                    gain = Math.round((curve.interpolator.getInterpolation(value) - 1.0f) * start);
                }
                // The applied size never goes below 1.
                controller.applySize(Math.max(1, baseSize + gain), targetSize);
                return;
            }
        }
        // Reached when the view is not the collapsed one or the preference is off.
        animator.cancel();
    }
}
