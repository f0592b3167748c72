/*
 * Handles an animator's cancel and end. onAnimationCancel only records the cancellation, and
 * onAnimationEnd reads that flag afterwards, because Android delivers the end callback after a
 * cancel too. Kind 0 tears down an AlertPanel's animation, and any other kind reports the
 * cancelled flag to a Consumer.
 */
package app.notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import cook.duo.CookDuoView;

import java.util.function.Consumer;

public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public boolean cancelled;
    public final AutoCloseable target;
    public final Object payload;
    public AnimationEndListener(AutoCloseable target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        switch (kind) {
        case 0:
            cancelled = true;
            break;
        default:
            cancelled = true;
            break;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (kind) {
        case 0: {
                AlertPanel panel = (AlertPanel) target;
                // Only the animator the panel still holds may clear it, so an older animator that
                // ends late leaves a newer one alone.
                if (panel.animator == (ValueAnimator) payload) {
                    panel.animator = null;
                    CookDuoView view = panel.preview;
                    view.renderState = null;
                    view.invalidate();
                    // Only a run that was not cancelled moves the preview to the big template's
                    // middle frame.
                    if (!cancelled && view.bigTemplateLayout != null) {
                        view.setPresentationFrame(view.bigTemplateLayout.middle);
                    }
                }
                break;
            }
        default:
            // Once the NotchResizer is closed, nothing is reported.
            if (!((NotchResizer) target).closed) {
                ((Consumer<Boolean>) payload).accept(cancelled);
            }
            break;
        }
    }
}
