/*
 * Drives one view transition for an owner DrawableDelegate. Progress moves from 0 to 1, or back to
 * 0 after reverse(), by the real time elapsed between calls. The constructor adds the animator to
 * owner.animators and takes a first step. Each advance() interpolates the PathState with the eased
 * progress and invalidates the owner's MotionLayout while progress or values still change. At an
 * end it stamps startTag, clears endTag and queues itself in owner.finishedAnimators.
 */
package app.notch;

import android.graphics.Rect;
import android.view.animation.Interpolator;

import androidx.constraintlayout.motion.widget.MotionLayout;

import java.util.ArrayList;

public final class ViewTransitionAnimator {
    public final PathState state;
    public float progress;
    public final Interpolator interpolator;
    public long lastNanos;
    public final DrawableDelegate owner;
    public final int duration;
    public final ViewValueStore valueStore;
    public boolean reverse;
    public final int startTag;
    public float speed;
    public final int endTag;
    public final Rect bounds;

    public boolean keepAtEnd;

    public ViewTransitionAnimator(DrawableDelegate owner, PathState state, int cycle, int duration, int mode, Interpolator interpolator, int startTag, int endTag) {
        this.valueStore = new ViewValueStore(1);
        this.reverse = false;
        this.bounds = new Rect();
        this.keepAtEnd = false;
        this.owner = owner;
        this.state = state;
        this.duration = duration;
        this.lastNanos = System.nanoTime();
        if ((ArrayList) owner.animators == null) {
            owner.animators = new ArrayList<ViewTransitionAnimator>();
        }
        ((ArrayList) owner.animators).add(this);
        this.interpolator = interpolator;
        this.startTag = startTag;
        this.endTag = endTag;
        // Mode 3 keeps the animator at progress 1 on the forward end instead of queuing it as
        // finished.
        if (mode == 3) {
            this.keepAtEnd = true;
        }
        // Speed is progress per millisecond: cycle 500 gives 0.002, so a 16 ms frame adds 0.032
        // and the run lasts about 500 ms. Cycle 0 gives Float.MAX_VALUE, so the first step jumps
        // straight to the end.
        this.speed = cycle == 0 ? Float.MAX_VALUE : 1.0f / ((float) cycle);
        advance();
    }

    public void advance() {
        if (reverse) {
            long nanos = System.nanoTime();
            long dt = nanos - this.lastNanos;
            this.lastNanos = nanos;
            float f = progress;
            // Nanoseconds times 1e-6 gives milliseconds, the unit of speed.
            float dtf = (float) (dt * 1.0E-6d);
            float f2 = speed * dtf;
            progress = f - f2;
            if (progress < 0.0f) {
                progress = 0.0f;
            }
            Interpolator interpolator2 = interpolator;
            boolean changed = state.interpolate(interpolator2 == null ? progress : interpolator2.getInterpolation(progress), nanos, state.view, this.valueStore);
            // Reaching 0 always queues the animator as finished; keepAtEnd applies only to the
            // forward end.
            if (progress <= 0.0f) {
                if (startTag != -1) {
                    state.view.setTag(startTag, Long.valueOf(System.nanoTime()));
                }
                if (endTag != -1) {
                    state.view.setTag(endTag, null);
                }
                ((ArrayList) owner.finishedAnimators).add(this);
            }
            // Redraws while progress remains or interpolate reports a change.
            if (progress > 0.0f || changed) {
                ((MotionLayout) owner.layout).invalidate();
                return;
            }
            return;
        }
        long nanos2 = System.nanoTime();
        long dt2 = nanos2 - this.lastNanos;
        this.lastNanos = nanos2;
        float f3 = progress;
        float dtf2 = (float) (dt2 * 1.0E-6d);
        float f4 = speed * dtf2;
        progress = f3 + f4;
        if (progress >= 1.0f) {
            progress = 1.0f;
        }
        Interpolator interpolator3 = interpolator;
        boolean changed2 = state.interpolate(interpolator3 == null ? progress : interpolator3.getInterpolation(progress), nanos2, state.view, this.valueStore);
        if (progress >= 1.0f) {
            if (startTag != -1) {
                state.view.setTag(startTag, Long.valueOf(System.nanoTime()));
            }
            if (endTag != -1) {
                state.view.setTag(endTag, null);
            }
            if (!keepAtEnd) {
                ((ArrayList) owner.finishedAnimators).add(this);
            }
        }
        if (progress < 1.0f || changed2) {
            ((MotionLayout) owner.layout).invalidate();
        }
    }

    /**
     * Switches to counting down. A duration other than -1 sets a new speed of 1/duration per ms,
     * with 0 jumping at once; otherwise the forward speed is kept. lastNanos is reset so time
     * before the switch does not count toward the first reverse step.
     */
    public void reverse() {
        reverse = true;
        if (duration != -1) {
            speed = duration == 0 ? Float.MAX_VALUE : 1.0f / ((float) duration);
        }
        ((MotionLayout) owner.layout).invalidate();
        lastNanos = System.nanoTime();
    }
}
