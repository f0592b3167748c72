/*
 * Routes an animator's end and cancel events to one of three targets, picked by the constructor
 * used. A Runnable runs at the end unless the animation was cancelled. A SideWindow finishes only
 * if the ended animator is still its current one. A SpringAnimator settles into state 0 or 2 from
 * its show/hide value.
 */
package app.notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * One listener class for three targets, chosen by kind: 0 a Runnable, 1 an SideWindow, 2
 * a SpringAnimator.
 */
public final class AnimatorListener extends AnimatorListenerAdapter {

    public final int kind;
    public final Object target;
    /**
     * For kinds 0 and 2, onAnimationCancel sets this flag. For kind 1 the constructor fixes it,
     * and it is handed to finishAnimation.
     */
    public boolean wasCancelled;

    public AnimatorListener(SpringAnimator target) {
        this.kind = 2;
        this.target = target;
        this.wasCancelled = false;
    }

    public AnimatorListener(Runnable target) {
        this.kind = 0;
        this.target = target;
    }

    public AnimatorListener(SideWindow target, boolean wasCancelled) {
        this.kind = 1;
        this.target = target;
        this.wasCancelled = wasCancelled;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.kind) {
            case 0: {
                if (!this.wasCancelled) {
                    ((Runnable) this.target).run();
                    return;
                }
                return;
            }
            case 1: {
                SideWindow iconView = (SideWindow) this.target;
                // A listener left on a replaced animator does nothing, because the window now
                // holds a different animator.
                if (iconView.animator == animator) {
                    iconView.animator = null;
                    iconView.finishAnimation(this.wasCancelled);
                    iconView.onAnimationDone.run();
                    return;
                }
                return;
            }
            default: {
                SpringAnimator springAnimator = (SpringAnimator) this.target;
                // The cancel flag is consumed so the listener can be reused: after a cancel the
                // next end is ignored once, and a later uncancelled run acts normally.
                if (this.wasCancelled) {
                    this.wasCancelled = false;
                    return;
                }
                // This reads the show/hide animator rather than the argument. An end value of
                // exactly 0 resets to state 0; any other value gives state 2 and a redraw.
                if (((Float) springAnimator.showHideAnimator.getAnimatedValue()).floatValue() == 0.0f) {
                    springAnimator.animationState = 0;
                    springAnimator.setState(0);
                    return;
                } else {
                    springAnimator.animationState = 2;
                    springAnimator.hostView.invalidate();
                    return;
                }
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        switch (this.kind) {
            case 0: {
                this.wasCancelled = true;
                return;
            }
            case 2: {
                this.wasCancelled = true;
                return;
            }
            default: {
                super.onAnimationCancel(animator);
                return;
            }
        }
    }
}
