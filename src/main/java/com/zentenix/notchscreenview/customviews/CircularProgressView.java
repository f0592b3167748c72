/*
 * Draws a round progress ring: a full track circle with an arc on top. The arc either sweeps in
 * proportion to progress out of max or, while indeterminate, is a fixed 90-degree arc starting at
 * spinnerAngle. onSizeChanged fits the square arc bounds to the smaller side, and the setters
 * update paints or values and invalidate. setIndeterminate posts or removes spinnerRunnable, and
 * onDetachedFromWindow also removes it.
 */
package com.zentenix.notchscreenview.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.notch.StyleAttrs;
import app.notch.ShowSuccessTask;

public final class CircularProgressView extends View {
    public final Paint backgroundPaint;
    public final RectF arcBounds;
    public boolean indeterminate;
    public float spinnerAngle;
    public final ShowSuccessTask spinnerRunnable;
    public final Paint progressPaint;
    public int progress;
    public int max;

    public CircularProgressView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Flag 1 turns on anti-aliasing, and both paints get the same 4dp round-capped stroke so
        // the track and the arc line up.
        this.backgroundPaint = new Paint(1);
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4.0f * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        this.progressPaint = paint;
        this.arcBounds = new RectF();
        this.max = 10000;
        this.spinnerRunnable = new ShowSuccessTask(this, 7);
        this.backgroundPaint.setStyle(Paint.Style.STROKE);
        this.backgroundPaint.setStrokeWidth(4.0f * getResources().getDisplayMetrics().density);
        this.backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        // Index 0 gives the track color and index 1 the arc color, each with a built-in default
        // when the attribute is absent.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, StyleAttrs.toggleAttrs);
        int trackColor = typedArray.getColor(0, Color.parseColor("#4037A3DE"));
        int progressColor = typedArray.getColor(1, Color.parseColor("#37A3DE"));
        typedArray.recycle();
        this.backgroundPaint.setColor(trackColor);
        this.progressPaint.setColor(progressColor);
    }

    public final Runnable getSpinnerRunnable() {
        return this.spinnerRunnable;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the posted runnable here keeps it from running against a view that is no longer
        // attached.
        removeCallbacks(getSpinnerRunnable());
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(this.arcBounds, 0.0f, 360.0f, false, this.backgroundPaint);
        if (this.indeterminate) {
            canvas.drawArc(this.arcBounds, this.spinnerAngle, 90.0f, false, this.progressPaint);
        } else {
            // The arc starts at the top (-90 degrees) and sweeps clockwise: with max 10000 and
            // progress 2500 the sweep is 90 degrees.
            canvas.drawArc(this.arcBounds, -90.0f, (float) this.progress / this.max * 360.0f, false, this.progressPaint);
        }
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // The ring is a square anchored at the top-left corner and sized to the smaller side; for
        // 200x120 with an 8px stroke, the bounds run from 4,4 to 116,116.
        float side = Math.min(width, height);
        // inset by half the stroke so the arc is not clipped
        float halfStroke = this.progressPaint.getStrokeWidth() / 2.0f;
        this.arcBounds.set(halfStroke, halfStroke, side - halfStroke, side - halfStroke);
    }

    public final void setBackgroundCircleColor(int color) {
        // An unchanged color returns early and skips the redraw.
        if (this.backgroundPaint.getColor() == color) {
            return;
        }
        this.backgroundPaint.setColor(color);
        invalidate();
    }

    public final void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        if (indeterminate) {
            post(getSpinnerRunnable());
        } else {
            removeCallbacks(getSpinnerRunnable());
        }
        invalidate();
    }

    public final void setMax(int max) {
        // The new max is only read at the next draw, and the current progress is clamped against
        // it only by a later setProgress call.
        this.max = max;
    }

    public final void setProgress(int progress) {
        // A negative max leaves no range to clamp into, so the method throws before progress
        // changes.
        if (this.max < 0) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + this.max
                    + " is less than minimum 0.");
        }
        // Clamps into 0..max: -5 becomes 0, and 12000 with max 10000 becomes 10000.
        this.progress = progress >= 0 ? this.max < progress ? this.max : progress : 0;
        invalidate();
    }

    public final void setProgressColor(int color) {
        if (this.progressPaint.getColor() == color) {
            return;
        }
        this.progressPaint.setColor(color);
        invalidate();
    }

    public final void setVisibilityIfNeeded(int visibility) {
        // Calls setVisibility only when the value actually differs.
        if (getVisibility() != visibility) {
            setVisibility(visibility);
        }
    }
}
