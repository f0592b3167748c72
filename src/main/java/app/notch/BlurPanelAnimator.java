/*
 * Drives an accessibility-overlay window through bounds animations, sizing and placing it so that
 * its background draws as a pill. animateBetween and animateTo record the start and end
 * rectangles, the timing and the target progress, then invoke frameRunnable. updateBounds turns
 * one rectangle plus a progress value into window coordinates. It applies the scale, offset and
 * pivot stored by setTransform, plus a shrink factor cached per aspect ratio and exponent.
 * applyWindowLayout writes the result and remembers it so that identical frames are skipped. Every
 * entry point returns early until window is assigned.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.Dialog;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class BlurPanelAnimator {
    public final AccessibilityService service;
    public final float density;
    public final RectF startBounds = new RectF();
    public final RectF endBounds = new RectF();
    public final RectF currentBounds = new RectF();
    /**
     * cancelFrame removes this runnable from the window's decor view, and animateBetween does that
     * before every restart.
     */
    public final MultiTaskRunnable frameRunnable = new MultiTaskRunnable(this, 8);
    public Dialog dialog;
    public Window window;
    public GradientDrawable background;
    public Window attachedWindow;
    public long startTime;
    public long duration;
    public boolean instant;
    public boolean reversed;
    public float startProgress;
    public float targetProgress;
    /**
     * A restart copies this into startProgress, so the new run begins where the last one stopped.
     */
    public float progress;
    public boolean hasBounds;
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    public float offsetY;
    public float pivotX;
    public float pivotY;
    /**
     * NaN never equals any value, so the first updateBounds call always computes sizeScale.
     */
    public float lastRatio = Float.NaN;
    public float lastExponent = Float.NaN;
    /**
     * The shrink factor found by the superellipse search, reused while both ratio and exponent
     * stay unchanged.
     */
    public float sizeScale = 1.0F;
    /**
     * These hold the last layout written by applyWindowLayout, which updateBounds compares against
     * to skip a repeat setAttributes.
     */
    public int lastX;
    public int lastY;
    public int lastWidth;
    public int lastHeight;

    public BlurPanelAnimator(AccessibilityService service) {
        this.service = service;
        this.density = service.getResources().getDisplayMetrics().density;
    }

    public static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    public static float lerp(float from, float to, float progress) {
        return EnumNames.scaleValue(to, from, progress, from);
    }

    // Cubic bezier easing (0.4, 0.0, 0.2, 1.0), solving x for the curve parameter with Newton steps.
    public static float easeCurve(float progress) {
        // Newton's method needs a starting guess for the curve parameter; the input itself is
        // used, and at most five steps are taken.
        float x = clamp01(progress);
        float u = x;
        for (int i = 0; i < 5; i++) {
            float one = 1.0F - u;
            float ddx = one * 3.0F;
            float squareTerm = ddx * one;
            float dx = u * u * u + (ddx * u * u * 0.2F + squareTerm * u * 0.4F);
            float derivative = u * 3.0F * u * 0.8F + (one * 6.0F * u * -0.2F + squareTerm * 0.4F);
            // A near-flat derivative would make the step huge, so iteration stops with the current
            // estimate.
            if (Math.abs(derivative) < 0.0001F) {
                break;
            }
            // Clamping keeps the parameter inside the curve's 0..1 domain even if a step
            // overshoots.
            u = clamp01(u - (dx - x) / derivative);
        }
        // This is y of the same curve with control y values 0 and 1; progress 0 leaves u at 0 and
        // returns 0, and progress 1 leaves u at 1 (derivative 2.4, step 0) and returns 1.
        return u * u * u + (1.0F - u) * 3.0F * u * u;
    }

    // Looked up reflectively so platforms without the API fall back to a transparent window.
    public static void applyBackgroundBlur(Window window, int radius) {
        try {
            Window.class.getMethod("setBackgroundBlurRadius", Integer.TYPE).invoke(window, radius);
            Log.d("CookSiriFrost", "background blur radius=" + radius + "px");
        } catch (Throwable error) {
            Log.w("CookSiriFrost", "system background blur unavailable; transparent fallback used");
        }
    }

    public final void animateBetween(RectF startBounds, RectF endBounds, long duration, boolean reversed,
                                     boolean instant) {
        // With no window there is nothing to lay out, and null bounds would make the set calls
        // below fail.
        if (window == null || startBounds == null || endBounds == null) {
            return;
        }
        // Removes any frame left from a previous run before its state is replaced.
        cancelFrame();
        this.startBounds.set(startBounds);
        this.endBounds.set(endBounds);
        startTime = SystemClock.uptimeMillis();
        this.duration = Math.max(1L, duration);
        this.reversed = reversed;
        this.instant = instant;
        // Starting from the present progress lets a mid-way reversal run back from where it is
        // instead of jumping.
        startProgress = progress;
        targetProgress = reversed ? 0.0F : 1.0F;
        // The runnable is invoked directly on the calling thread, not posted.
        this.frameRunnable.run();
    }

    public final void updateBounds(float left, float top, float right, float bottom, float progress) {
        Window targetWindow = window;
        if (targetWindow == null) {
            return;
        }
        // Marks currentBounds as real, which setTransform checks before it re-lays out.
        hasBounds = true;
        currentBounds.set(left, top, right, bottom);
        // A floor of 1 px on each side keeps ratio finite for a zero-height rectangle.
        float width = Math.max(1.0F, right - left);
        float height = Math.max(1.0F, bottom - top);
        float ratio = width / height;
        float exponent = lerp(4.0F, 2.3F, clamp01(progress));
        // This reaches 1 at progress 0.45 and stays there; for example, progress 0.225 gives 0.5.
        float inflateLinear = clamp01((clamp01(progress) - 0.0F) / 0.45F);
        float inflate = StringFormatter.easeCubic(inflateLinear, 2.0F, 3.0F, inflateLinear * inflateLinear);
        if (ratio != lastRatio || exponent != lastExponent) {
            float scale;
            // Shapes that are near square need no shrinking.
            if (ratio <= 1.01F) {
                scale = 1.0F;
            } else {
                // Binary search for the largest scale whose corner arc still lies inside the superellipse.
                float maxRatio = Math.max(1.0F, ratio);
                float low = 0.0F;
                float high = 1.0F;
                for (int i = 0; i < 12; i++) {
                    float candidate = (low + high) * 0.5F;
                    boolean fits = true;
                    for (int j = 0; j <= 24; j++) {
                        double angle = (Math.PI / 2) * j / 24;
                        // The point is on a quarter circle of radius candidate, centred
                        // candidate*(ratio-1) along x. Cosine and sine are non-negative here, so
                        // pow never gets a negative base.
                        double x = candidate * (maxRatio - 1.0F) + candidate * Math.cos(angle);
                        double y = candidate * Math.sin(angle);
                        double value = Math.pow(x / maxRatio, exponent) + Math.pow(y, exponent);
                        if (value > 1.0D) {
                            fits = false;
                            break;
                        }
                    }
                    if (fits) {
                        low = candidate;
                    } else {
                        high = candidate;
                    }
                }
                // Twelve halvings narrow the result to within 1/4096. Then 0.002 is taken off as a
                // margin, and 0.78 is the floor for very wide shapes.
                scale = Math.max(0.78F, low - 0.002F);
            }
            sizeScale = scale;
            lastRatio = ratio;
            lastExponent = exponent;
        }
        // sizeScale is phased in through inflate, which depends only on the first 45% of progress.
        float scaleMultiplier = lerp(1.0F, sizeScale, inflate);
        float layoutOffsetX = 0.0F;
        float centerX = (left + right) * 0.5F;
        // The vertical centre is scaled about pivotY and then shifted by offsetY. The horizontal
        // centre is scaled about pivotX the same way, but with no offset.
        float centerY = ((top + bottom) * 0.5F - pivotY) * scaleY + pivotY + offsetY;
        int width1 = Math.max(1, Math.round(width * scaleMultiplier * scaleX));
        int height1 = Math.max(1, Math.round(height * scaleMultiplier * scaleY));
        int x = Math.round((centerX - pivotX) * scaleX + pivotX + layoutOffsetX - width1 * 0.5F);
        int y = Math.round(centerY - height1 * 0.5F);
        // If the window and the rectangle match the last write, setAttributes would change
        // nothing.
        if (attachedWindow == targetWindow && lastX == x && lastY == y
                && lastWidth == width1 && lastHeight == height1) {
            return;
        }
        GradientDrawable pillBackground = background;
        if (pillBackground != null) {
            pillBackground.setShape(GradientDrawable.RECTANGLE);
            // A radius of half the height fully rounds the short ends, which gives the pill shape.
            pillBackground.setCornerRadius(height1 / 2.0F);
        }
        applyWindowLayout(targetWindow, x, y, width1, height1);
    }

    public final void applyWindowLayout(Window window, int x, int y, int width, int height) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = x;
        params.y = y;
        params.width = width;
        params.height = height;
        params.flags |= 824;
        params.dimAmount = 0.0F;
        params.alpha = 1.0F;
        params.format = -3;
        params.windowAnimations = 0;
        RefreshRateManager.applyRefreshRate(service, params);
        window.setAttributes(params);
        // These are recorded for the repeat check in updateBounds.
        attachedWindow = window;
        lastX = x;
        lastY = y;
        lastWidth = width;
        lastHeight = height;
    }

    public final void cancelFrame() {
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.removeCallbacks(frameRunnable);
        }
    }

    public final void animateTo(RectF endBounds, long duration) {
        cancelFrame();
        if (endBounds == null) {
            return;
        }
        // With no current bounds, the run starts at its end, so a first call places the window
        // without motion.
        RectF start = currentBounds.isEmpty() ? new RectF(endBounds) : new RectF(currentBounds);
        animateBetween(start, endBounds, duration, false, false);
    }

    public final void setTransform(float scaleX, float scaleY, float offsetY, float pivotX,
                                   float pivotY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.offsetY = offsetY;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        // Re-layout happens at once only when real bounds exist; otherwise the new transform waits
        // for the next updateBounds.
        if (hasBounds && !currentBounds.isEmpty()) {
            updateBounds(currentBounds.left, currentBounds.top, currentBounds.right,
                    currentBounds.bottom, progress);
        }
    }
}
