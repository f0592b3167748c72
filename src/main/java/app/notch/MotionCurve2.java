/*
 * Serves three roles depending on the constructor: a damped spring curve that turns a progress
 * value into notch geometry, a single-keyframe range for keyframe lookups, or a rectangle paired
 * with a progress value. The shared interpolator field holds the spring, the Keyframe or the Rect,
 * and each method casts it to the type it expects, so calling a keyframe method on a spring
 * instance throws ClassCastException. lastProgress is the overshoot peak for a spring and the last
 * queried progress for a keyframe.
 */
package app.notch;

import android.graphics.Rect;

import java.util.List;

import com.airbnb.lottie.value.Keyframe;

public final class MotionCurve2 implements KeyframeRange {
    public final Object interpolator;
    public float lastProgress;

    public MotionCurve2(float dampingRatio, float stiffness) {
        this.interpolator = new DampedSpringInterpolator(dampingRatio, stiffness);
        // Sample the curve to find the progress at which it overshoots the most.
        float peakProgress = 1.0f;
        float peakValue = 1.0f;
        // Tests 400 evenly spaced progress values; for example, i = 100 tests 0.25. If no sample
        // exceeds 1.0, the peak stays at progress 1.0.
        for (int i = 1; i <= 400; i++) {
            float sample = i / 400.0f;
            float interpolation = ((DampedSpringInterpolator) this.interpolator).getInterpolation(sample);
            if (interpolation > peakValue) {
                peakValue = interpolation;
                peakProgress = sample;
            }
        }
        this.lastProgress = peakProgress;
    }

    public MotionCurve2(List keyframes) {
        // -1 cannot equal any progress from 0 to 1, so the first includes() call returns false.
        this.lastProgress = -1.0f;
        this.interpolator = (Keyframe) keyframes.get(0);
    }

    public MotionCurve2(Rect rect, float progress) {
        this.interpolator = rect;
        this.lastProgress = progress;
    }

    @Override
    public float getEndProgress() {
        return ((Keyframe) this.interpolator).getEndProgress();
    }

    @Override
    public float getStartProgress() {
        return ((Keyframe) this.interpolator).getStartProgress();
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean excludes(float progress) {
        // Ignores progress. A non-static keyframe excludes every value, and a static one excludes
        // none.
        return !((Keyframe) this.interpolator).isStatic();
    }

    @Override
    public boolean includes(float value) {
        // Returns true only when the value equals the one from the previous call. Otherwise it
        // stores the value, so repeated queries for an unchanged progress are detected.
        if (this.lastProgress == value) {
            return true;
        }
        this.lastProgress = value;
        return false;
    }

    @Override
    public Keyframe getInterpolator() {
        return (Keyframe) this.interpolator;
    }

    public NotchGeometry computeKeyframe(float progress, boolean expanding, float from, float to, float scale) {
        float clamped = Math.min(1.0f, Math.max(0.0f, progress));
        DampedSpringInterpolator dampedSpringInterpolator = (DampedSpringInterpolator) this.interpolator;
        float interpolation = dampedSpringInterpolator.getInterpolation(clamped);
        float range = to - from;
        // Velocity is the change of the curve over a 0.01 progress step times the range, divided
        // by that step's duration in seconds. The result is divided by 28 times the scale, with
        // the scale taken as at least 1, and capped at 0.12.
        float velocity = Math.min(0.12f, (Math.abs(dampedSpringInterpolator.getInterpolation(Math.min(1.0f, clamped + 0.01f)) - interpolation) * range) / ((dampedSpringInterpolator.getDurationMillis() * 0.01f) / 1000.0f) / (Math.max(1.0f, scale) * 28.0f));
        if (expanding) {
            // When expanding, the scale grows from 0.7 to 1.0 with the curve and is floored at 0.5
            // if the curve dips below zero. The last value is to times 1.2 before the overshoot
            // peak and NaN from the peak on.
            float max = Math.max(0.5f, (interpolation * 0.3f) + 0.7f);
            return new NotchGeometry(from + (range * interpolation), max, velocity, clamped < this.lastProgress ? to * 1.2f : Float.NaN);
        }
        // When collapsing, the position runs from to back toward from and the scale shrinks from
        // 1.0 toward 0.7, again floored at 0.5.
        float max2 = Math.max(0.5f, 1.0f - (0.3f * interpolation));
        return new NotchGeometry(to - (range * interpolation), max2, velocity, to * 1.2f);
    }
}
