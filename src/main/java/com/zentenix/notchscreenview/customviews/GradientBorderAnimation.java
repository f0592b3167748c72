/*
 * Draws a rotating sweep-gradient outline over a FrameLayout's children, turned by an endlessly
 * repeating linear ValueAnimator. The constructor builds the animator once. setSpeed replaces it,
 * and setAnimationDuration retunes it in place. Every start request goes through startAnimation,
 * which runs the animator only while the view is attached and, when pauseWhenHidden is set, shown
 * with a visible window. The attach, visibility and window-visibility callbacks start and stop it
 * to match. dispatchDraw paints the children first, then builds a shader rotated by sweepAngle and
 * strokes borderRect, which onSizeChanged keeps inset by half the stroke width.
 */
package com.zentenix.notchscreenview.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import java.util.Arrays;

import app.notch.AnimationUpdateListener;
import notch.AnimatorStateListener;
import app.notch.RoundedCornerHelper;

public final class GradientBorderAnimation extends FrameLayout {
    public static final int DEFAULT_FLAGS = 0;

    public final Paint strokePaint;
    public final Path borderPath;
    public final RectF borderRect;
    public final Matrix gradientMatrix;
    public ValueAnimator animator;
    /**
     * Degrees of rotation applied to the gradient on each draw. stopAnimation puts it back to 270,
     * the animator's start value.
     */
    public float sweepAngle;
    /**
     * Scales the span one animator cycle covers, 360 × speed degrees per duration. setSpeed keeps
     * it at 0.1 or more.
     */
    public float speed;
    /**
     * Whether the owner wants the border animated. The attach and visibility callbacks restart the
     * animator only while this is true.
     */
    public boolean animating;
    /**
     * When true, hiding the view or its window cancels the animator and showing it again restarts
     * it. When false, visibility changes leave the animator alone.
     */
    public boolean pauseWhenHidden;

    public float borderWidth;
    public float cornerRadius;
    public long animationDuration;
    public int[] gradientColors;
    /**
     * Eight equal entries, each cornerRadius less half the border width and floored at zero;
     * updateCornerRadii fills them.
     */
    public final float[] cornerRadii = new float[8];

    public GradientBorderAnimation(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        strokePaint = new Paint(1);
        borderPath = new Path();
        borderRect = new RectF();
        gradientMatrix = new Matrix();
        sweepAngle = 270.0F;
        speed = 1.0F;
        animating = true;
        pauseWhenHidden = true;
        borderWidth = 8.0F;
        cornerRadius = 24.0F;
        animationDuration = 1000L;
        gradientColors = new int[]{0, -256};

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(borderWidth);
        setWillNotDraw(false);
        setClipToPadding(false);
        setClipChildren(false);
        updateCornerRadii(cornerRadius);

        if (animator != null) {
            stopAnimation();
        }
        // The animator is built here but not started; onAttachedToWindow starts it once the view
        // is attached.
        animator = createAnimator(speed);
    }

    public final ValueAnimator createAnimator(float speedFactor) {
        // With speed 1 the value runs from 270 to 630. With speed 2 it runs from 270 to 990 over
        // the same duration, so the gradient turns twice as fast.
        ValueAnimator anim = ValueAnimator.ofFloat(270.0F, 270.0F + 360.0F * speedFactor);
        anim.setDuration(animationDuration);
        // -1 is ValueAnimator.INFINITE, so the animator repeats until it is cancelled.
        anim.setRepeatCount(-1);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new AnimationUpdateListener(this, 10));
        anim.addListener(new AnimatorStateListener(this, 12));
        return anim;
    }

    public final void startAnimation() {
        if (animator != null && !animator.isRunning()) {
            // The animator starts only when the view is attached. If pauseWhenHidden is set, the
            // view must also be shown with its window VISIBLE; otherwise the call does nothing and
            // a later visibility callback has to start it.
            if (isAttachedToWindow() && (!pauseWhenHidden || (isShown() && getWindowVisibility() == View.VISIBLE))) {
                animator.start();
            }
        }
    }

    public final void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        // The angle is reset before invalidate so the next frame draws the gradient at its rest
        // position rather than where the animation stopped.
        sweepAngle = 270.0F;
        invalidate();
    }

    public final void updateCornerRadii(float radius) {
        // The radius is reduced by half the stroke because the stroke is centred on the path.
        // Radius 24 with width 8 gives 20; a radius below 4 gives 0.
        float insetRadius = Math.max(radius - borderWidth / 2.0F, 0.0F);
        Arrays.fill(cornerRadii, insetRadius);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Zero width or height is checked before building the shader, since its centre and the
        // border rectangle need a real size.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (getWidth() != 0 && getHeight() != 0) {
            float cx = getWidth() / 2.0F;
            float cy = getHeight() / 2.0F;
            // The rotation is applied about the view's centre through the shader's local matrix,
            // and a new SweepGradient is built on every draw from the current gradientColors.
            gradientMatrix.setRotate(sweepAngle, cx, cy);
            SweepGradient shader = new SweepGradient(cx, cy, gradientColors, null);
            shader.setLocalMatrix(gradientMatrix);
            strokePaint.setShader(shader);
        }
        borderPath.reset();
        // borderRect is set only by updateBorderRect, so until the first size change the path is
        // built from an empty rectangle.
        RoundedCornerHelper.addRoundedPath(borderPath, borderRect, cornerRadii, this);
        canvas.drawPath(borderPath, strokePaint);
    }

    public final void updateBorderRect() {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Insetting every edge by half the stroke keeps the stroke inside the view. Width 8 on a
        // 100×50 view gives the rectangle (4, 4, 96, 46).
        float left = borderWidth / 2.0F;
        float top = borderWidth / 2.0F;
        float right = getWidth() - borderWidth / 2.0F;
        float bottom = getHeight() - borderWidth / 2.0F;
        borderRect.set(left, top, right, bottom);
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public int[] getGradientColors() {
        return gradientColors;
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animating) {
            startAnimation();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // The animator is cancelled and the angle reset before the view leaves its window.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBorderRect();
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // With pauseWhenHidden off, visibility changes do not touch the animator.
        if (!pauseWhenHidden) {
            return;
        }
        if (!isShown()) {
            stopAnimation();
        } else if (animating) {
            startAnimation();
        }
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (!pauseWhenHidden) {
            return;
        }
        if (visibility == View.VISIBLE) {
            if (animating) {
                startAnimation();
            }
        } else {
            stopAnimation();
        }
    }

    public void setAnimating(boolean enabled) {
        if (animating == enabled) {
            return;
        }
        animating = enabled;
        if (enabled) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    public void setAnimationDuration(long durationMs) {
        animationDuration = durationMs;
        if (animator != null) {
            // The current running state is read before cancel, because cancel stops the animator
            // and setDuration then applies to a stopped animator. It restarts only if it was
            // running, and startAnimation may still decline while the view is hidden.
            boolean running = animator.isRunning();
            animator.cancel();
            animator.setDuration(durationMs);
            if (running) {
                startAnimation();
            }
        }
    }

    public void setBorderWidth(float widthPx) {
        borderWidth = widthPx;
        strokePaint.setStrokeWidth(widthPx);
        // The inset radii and the border rectangle both depend on the stroke width, so both are
        // recomputed before redrawing.
        updateCornerRadii(cornerRadius);
        updateBorderRect();
        invalidate();
    }

    public void setCornerRadius(float radiusPx) {
        cornerRadius = radiusPx;
        // Only the radii depend on the corner radius; the border rectangle is unchanged.
        updateCornerRadii(radiusPx);
        invalidate();
    }

    public void setGradientColors(int[] colors) {
        if (colors == null) {
            throw new IllegalArgumentException("colors");
        }
        // A list with fewer than two colours is ignored without error. Otherwise the array is kept
        // as given, not copied.
        if (colors.length < 2) {
            return;
        }
        gradientColors = colors;
        invalidate();
    }

    public void setSpeed(float value) {
        // The raw argument is compared with the stored, clamped speed. A value of 0.05 after a
        // clamp to 0.1 therefore rebuilds the animator again.
        if (speed == value) {
            return;
        }
        speed = Math.max(value, 0.1F);
        // The old animator is cancelled before it is replaced, so two animators never drive the
        // view at once.
        stopAnimation();
        animator = createAnimator(speed);
        if (animating) {
            startAnimation();
        }
    }

    public void setVisibilityHandler(boolean enabled) {
        pauseWhenHidden = enabled;
    }

    /** Splits a stored colour list "#RRGGBB;#AARRGGBB;..." into its entries, skipping empty ones. */
    public static java.util.List<String> parseColors(String value) {
        // Null gives an empty list. Each kept entry is trimmed and stays a string, so "a; ;b "
        // gives ["a", "b"].
        java.util.ArrayList<String> colors = new java.util.ArrayList<>();
        if (value == null) {
            return colors;
        }
        for (String token : value.split(";")) {
            if (!token.trim().isEmpty()) {
                colors.add(token.trim());
            }
        }
        return colors;
    }
}
