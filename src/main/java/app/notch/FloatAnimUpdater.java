/*
 * Drives a FocusHighlightView from a float ValueAnimator: each frame copies the animated value
 * into the view's progress and redraws it, but only while this updater's animator is still the one
 * held in NotchOverlayManager.animator.
 */
package app.notch;

import android.animation.ValueAnimator;

public final class FloatAnimUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final ValueAnimator animator;
    public final FocusHighlightView view;

    public FloatAnimUpdater(ValueAnimator animator, FocusHighlightView view, int kind) {
        super();
        this.kind = kind;
        this.animator = animator;
        this.view = view;
    }

    @Override  // android.animation.ValueAnimator$AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator updatedAnimator) {
        float value;
        switch(this.kind) {
            case 0:
                // Both kinds behave alike: an update from an animator that has since been replaced
                // in NotchOverlayManager is dropped, so a superseded animation cannot overwrite
                // the newer one's progress.
                if(NotchOverlayManager.animator != this.animator) {
                    return;
                }

                // The animator must produce Float values; any other type fails this cast.
                value = ((Float)updatedAnimator.getAnimatedValue()).floatValue();
                break;
            default:
                if (NotchOverlayManager.animator != this.animator) {
                    return;
                }

                value = ((Float)updatedAnimator.getAnimatedValue()).floatValue();
                break;
        }

        this.view.progress = value;
        this.view.invalidate();
    }
}
