/*
 * Runs a stored action when an animation ends, but only if it was not cancelled and the token
 * still matches NotchOrientation.transitionState.
 */
package app.notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimationEndAction extends AnimatorListenerAdapter {
    public final long token;
    public final Runnable action;
    /**
     * Android calls onAnimationEnd after a cancel as well, so this flag keeps a cancelled
     * animation from running the action.
     */
    public boolean cancelled;

    public AnimationEndAction(Runnable action, long token) {
        this.token = token;
        this.action = action;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (!cancelled && NotchOrientation.transitionState.matchesGeneration(token)) {
            action.run();
        }
    }
}
