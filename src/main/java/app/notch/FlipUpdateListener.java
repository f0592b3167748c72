package app.notch;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Drives the minute flip of an AnalogClockView2 from its animator (kind 5).
 */
public final class FlipUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final AnalogClockView2 clockView;
    public final int kind;

    public FlipUpdateListener(AnalogClockView2 clockView, int kind) {
        this.clockView = clockView;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        AnalogClockView2 view = this.clockView;
        view.minuteFlipProgress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        // Like the hour flip: progress is always stored, a redraw only while running and visible.
        if (!view.isRunning || view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.invalidate();
    }
}
