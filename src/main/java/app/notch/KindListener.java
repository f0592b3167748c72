package app.notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.Calendar;

/**
 * End of an animation the target started. Kind 5: a section's collapse, which leaves the view
 * gone. Kind 9: the try-pulse of a ScaleTransitionHelper, which
 * releases its set. Kind 10: the day roll of a DayStripView, whose strip slid one slot left from
 * yesterday, so it settles on today at rest.
 */
public final class KindListener extends AnimatorListenerAdapter {
    public final Object target;
    public final int kind;

    public KindListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (kind) {
            case 5:
                ((View) target).setVisibility(View.GONE);
                return;
            case 9: {
                ScaleTransitionHelper helper = (ScaleTransitionHelper) target;
                // A newer pulse may already have replaced this one.
                if (helper.scaleAnimator == animation) {
                    helper.scaleAnimator = null;
                }
                return;
            }
            default: {
                DayStripView view = (DayStripView) target;
                ValueAnimator current = view.animator;
                // Cancelling also ends the animation; onDetachedFromWindow has already dropped it.
                if (current != animation) {
                    return;
                }
                view.animator = null;
                view.calendar.add(Calendar.DATE, 1);
                view.scrollOffset = 0f;
                view.dragDirection = 0;
                view.invalidate();
                return;
            }
        }
    }
}
