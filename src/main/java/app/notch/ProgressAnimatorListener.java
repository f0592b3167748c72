/*
 * Forwards each animation frame of a ValueAnimator to a static method on the owner's class. Kind 0
 * calls b with the owner and the animator; any other kind calls c.
 */
package app.notch;

import android.animation.ValueAnimator;

public final class ProgressAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final int kind;

    public final com.akexorcist.roundcornerprogressbar.common.a owner;

    public ProgressAnimatorListener(com.akexorcist.roundcornerprogressbar.common.a owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (kind) {
            case 0: com.akexorcist.roundcornerprogressbar.common.a.b(this.owner, valueAnimator); break;
            default: com.akexorcist.roundcornerprogressbar.common.a.c(this.owner, valueAnimator); break;
        }
    }
}
