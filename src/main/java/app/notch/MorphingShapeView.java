/*
 * Full-size view that draws one filled rounded rectangle morphing between two bounds as a progress
 * value moves from 0 toward 1. animateTo drives a ValueAnimator between the current progress and a
 * target and attaches an AnimationUpdateListener bound to this view. onDraw interpolates each edge
 * with EnumNames.scaleValue and fades the shape near the end. At progress 0.999 or more nothing is
 * drawn, so a finished morph leaves the view blank. Both bounds are copied on construction, so
 * later changes to the caller's rectangles have no effect.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.BaseInterpolator;

public final class MorphingShapeView extends View {
    public ValueAnimator animator;
    public boolean drawEnabled;
    public boolean animationRunning;
    public final AccessibilityWindowTask startShape;
    public final AccessibilityWindowTask endShape;
    public final RectF startBounds;
    public final RectF endBounds;
    public final RectF currentBounds = new RectF();
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the rounded edges.
     */
    public final Paint paint = new Paint(1);
    public float progress;

    public MorphingShapeView(Context context, RectF startBounds, RectF endBounds, AccessibilityWindowTask startShape, AccessibilityWindowTask endShape) {
        super(context);
        this.startBounds = new RectF(startBounds);
        this.endBounds = new RectF(endBounds);
        this.startShape = startShape;
        this.endShape = endShape;
        // -16777216 is 0xFF000000, opaque black; its alpha is overwritten on every draw.
        this.paint.setColor(-16777216);
        // Mode 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, which keeps this view out of the accessibility
        // tree.
        setImportantForAccessibility(2);
    }

    /**
     * Cancels any running animation and starts from the current progress. The duration scales with
     * the distance left: fullDuration = 400 from 0.25 to 1.0 gives 300 ms. It never goes below 1 ms, even
     * when already at the target.
     */
    public final void animateTo(float target, long fullDuration, BaseInterpolator baseInterpolator, Runnable endCallback) {
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null) {
            // Cancelling first lets the new animator start from whatever progress the old one had
            // reached.
            valueAnimator.cancel();
        }
        float start = this.progress;
        ValueAnimator valueAnimatorOfFloat = ValueAnimator.ofFloat(start, target);
        this.animator = valueAnimatorOfFloat;
        valueAnimatorOfFloat.setDuration(Math.max(1L, (long) (fullDuration * Math.abs(target - start))));
        this.animator.setInterpolator(baseInterpolator);
        this.animator.addUpdateListener(new AnimationUpdateListener(this, 5));
        if (endCallback != null) {
            this.animator.addListener(new AnimatorListener(endCallback));
        }
        this.animator.start();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float progress = this.progress;
        if (progress >= 0.999f) {
            return;
        }
        float left = EnumNames.scaleValue(this.endBounds.left, this.startBounds.left, progress, this.startBounds.left);
        float top = EnumNames.scaleValue(this.endBounds.top, this.startBounds.top, progress, this.startBounds.top);
        this.currentBounds.set(left, top, EnumNames.scaleValue(this.endBounds.right, this.startBounds.right, progress, this.startBounds.right), EnumNames.scaleValue(this.endBounds.bottom, this.startBounds.bottom, progress, this.startBounds.bottom));
        // Fully opaque until the last 15% of progress, then fading: progress = 0.9 gives round(0.667 *
        // 255) = 170.
        this.paint.setAlpha(Math.round(Math.min(1.0f, (1.0f - progress) / 0.15f) * 255.0f));
        // A corner radius of half the shorter side turns the short edges into full semicircles,
        // giving a pill or a circle.
        float radius = Math.min(this.currentBounds.width(), this.currentBounds.height()) * 0.5f;
        canvas.drawRoundRect(this.currentBounds, radius, radius, this.paint);
    }
}
