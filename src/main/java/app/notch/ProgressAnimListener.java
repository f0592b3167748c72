/*
 * Resets a progress bar's animating flag when its animator finishes. Mode 0 handles primary
 * progress and any other mode handles secondary progress.
 */
package app.notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ProgressAnimListener extends AnimatorListenerAdapter {
    public final int mode;
    public final com.akexorcist.roundcornerprogressbar.common.a progressBar;

    public ProgressAnimListener(com.akexorcist.roundcornerprogressbar.common.a progressBar, int mode) {
        this.mode = mode;
        this.progressBar = progressBar;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // On end the flag is cleared before the end callback runs, so the callback already sees
        // the bar as not animating.
        switch (this.mode) {
            case 0:
                Preconditions.checkParameterNonNull(animator, "animation");
                this.progressBar._isProgressAnimating = false;
                com.akexorcist.roundcornerprogressbar.common.a._access$onProgressAnimationEnd(this.progressBar);
                return;
            default:
                Preconditions.checkParameterNonNull(animator, "animation");
                this.progressBar._isSecondaryProgressAnimating = false;
                com.akexorcist.roundcornerprogressbar.common.a._access$onSecondaryProgressAnimationEnd(this.progressBar);
                return;
        }
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // Cancelling only clears the flag. No end callback runs for a cancelled animation.
        switch (this.mode) {
            case 0:
                Preconditions.checkParameterNonNull(animator, "animation");
                this.progressBar._isProgressAnimating = false;
                return;
            default:
                Preconditions.checkParameterNonNull(animator, "animation");
                this.progressBar._isSecondaryProgressAnimating = false;
                return;
        }
    }
}
