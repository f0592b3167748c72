/*
 * Drives a CookDuoView preview from a ValueAnimator. On each frame, the animated fraction is
 * passed through TimeWarp, built from duration, to get a time between 0 and 7905. That time is
 * stored in frameTime, and the matching template frame is shown.
 */
package app.notch;

import android.animation.ValueAnimator;

import cook.duo.CookDuoView;

public final class DuoAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final AlertPanel host;
    public final int duration;

    public DuoAnimationUpdater(AlertPanel host, int duration) {
        this.host = host;
        this.duration = duration;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = ((Float) animation.getAnimatedValue()).floatValue();
        CookDuoView view = host.preview;
        // Nothing happens until the preview has a template layout.
        if (view.bigTemplateLayout == null) {
            return;
        }
        // maps the animated fraction onto the 0..7905 time range
        long time = view.frameTime = new TimeWarp(duration).mix(0L, 7905L, fraction);
        view.setPresentationFrame(view.bigTemplateLayout.frameAt(time));
    }
}
