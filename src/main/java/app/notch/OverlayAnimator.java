package app.notch;

import android.animation.ValueAnimator;

import java.util.function.IntConsumer;

/**
 * Moves an outline colour to its target, at once or through an ARGB animation, and hands every
 * value to the consumer.
 */
public final class OverlayAnimator {
    public final IntConsumer consumer;
    /** The running animation; AnimationUpdater kind 2 drops frames from any other animator. */
    public ValueAnimator animator;
    public int value;

    public OverlayAnimator(IntConsumer consumer) {
        this.consumer = consumer;
    }

    public void setColor(int color, boolean animate) {
        ValueAnimator running = this.animator;
        if (running != null) {
            this.animator = null;
            running.cancel();
        }
        if (!animate || this.value == color) {
            this.value = color;
            this.consumer.accept(color);
            return;
        }
        ValueAnimator colorAnimator = ValueAnimator.ofArgb(this.value, color);
        this.animator = colorAnimator;
        colorAnimator.setDuration(250L);
        colorAnimator.addUpdateListener(new AnimationUpdater(this, 2, colorAnimator));
        colorAnimator.start();
    }
}
