/*
 * Resizes an anchor view frame by frame from a ValueAnimator and keeps an overlay window
 * vertically aligned with it. The animated value is read on the same time scale as delayMs, holdMs
 * and durationMs: an eased entry phase, a hold at widthScale and heightScale, then an overshoot
 * blend toward scale 1. The animation is cancelled as soon as a view is detached or hidden, the
 * anchor is inactive or an overlay is visible.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.WindowManager;

public final class ResizeAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final View animatedView;
    public final View anchorView;
    public final long delayMs;
    public final float targetWidthScale;
    public final float widthScale;
    public final float targetHeightScale;
    public final float heightScale;
    public final long holdMs;
    public final long durationMs;
    public final int[] baseSize;
    public final WindowManager windowManager;
    public final View overlayView;
    public final WindowManager.LayoutParams overlayParams;
    public final int baseY;

    public ResizeAnimator(View animatedView, View anchorView, long delayMs,
                          float targetWidthScale, float widthScale, float targetHeightScale,
                          float heightScale, long holdMs, long durationMs, int[] baseSize,
                          WindowManager windowManager, View overlayView,
                          WindowManager.LayoutParams overlayParams, int baseY) {
        this.animatedView = animatedView;
        this.anchorView = anchorView;
        this.delayMs = delayMs;
        this.targetWidthScale = targetWidthScale;
        this.widthScale = widthScale;
        this.targetHeightScale = targetHeightScale;
        this.heightScale = heightScale;
        this.holdMs = holdMs;
        this.durationMs = durationMs;
        this.baseSize = baseSize;
        this.windowManager = windowManager;
        this.overlayView = overlayView;
        this.overlayParams = overlayParams;
        this.baseY = baseY;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        View view = animatedView;
        if (view.isAttachedToWindow() && view.isShown()) {
            View anchor = anchorView;
            if (anchor.isAttachedToWindow() && ViewHelperCache.isActive(anchor)
                    && !IdleFeedbackHelper.hasVisibleOverlay(view)) {
                // The animator must produce Float values, otherwise this cast throws
                // ClassCastException.
                float progress = (Float) valueAnimator.getAnimatedValue();
                long delay = this.delayMs;
                float height = this.heightScale;
                float width = this.widthScale;
                phase: {
                    // Entry phase, only when delayMs is positive: the fraction progress/delay is
                    // eased with 1-(1-t)^3; e.g. delay 100 and progress 50 give 1-0.125 = 0.875 as
                    // the weight passed to lerpScale.
                    if (delay > 0L) {
                        float delayFloat = delay;
                        if (progress < delayFloat) {
                            // ease-out cubic while entering
                            float eased = 1.0F - (float) Math.pow(1.0F - progress / delayFloat, 3.0);
                            width = IdleFeedbackHelper.lerpScale(this.targetWidthScale, width, eased);
                            height = IdleFeedbackHelper.lerpScale(this.targetHeightScale, height, eased);
                            break phase;
                        }
                    }
                    long hold = this.holdMs;
                    // Between delay and delay+hold the scales stay as they are. After that the
                    // fraction is clamped to [0, 1] and sent through the overshoot interpolator;
                    // e.g. delay 100, hold 200, duration 300 and progress 450 give fraction 0.5.
                    if (!(progress < delay + hold)) {
                        float fraction = Math.min(1.0F, Math.max(0.0F, (progress - delay - hold) / this.durationMs));
                        float interpolation = IdleFeedbackHelper.overshoot.getInterpolation(fraction);
                        width = IdleFeedbackHelper.lerpScale(width, 1.0F, interpolation);
                        height = IdleFeedbackHelper.lerpScale(height, 1.0F, interpolation);
                    }
                }
                if (anchor.getLayoutParams() != null) {
                    int[] size = this.baseSize;
                    // Scaled sizes never drop below 1 pixel.
                    int newWidth = Math.max(1, Math.round(size[0] * width));
                    int newHeight = Math.max(1, Math.round(size[1] * height));
                    ViewSizeOverride viewSizeOverride = (ViewSizeOverride) ViewHelperCache.cache.get(anchor);
                    if (viewSizeOverride != null && viewSizeOverride.applySize(newWidth, newHeight)) {
                        view.requestLayout();
                        // The overlay moves up by half the height change so it stays centred on
                        // the resized view; e.g. base height 100 grown to 120 gives shift 10 and y
                        // = baseY - 10, while a shrink moves it down.
                        int shift = Math.round((newHeight - size[1]) * 0.5F);
                        this.overlayParams.y = this.baseY - shift;
                        // Any Throwable from the window update is ignored, so one failed update
                        // does not end the animation.
                        try {
                            if (this.overlayView.isAttachedToWindow()) {
                                this.windowManager.updateViewLayout(this.overlayView, this.overlayParams);
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }
                return;
            }
        }
        valueAnimator.cancel();
    }
}
