/*
 * Listens to a ViewPropertyAnimator that moves one list item view and reports back to the
 * AnimatedListOwner. On cancel it resets the translation on the axes that were offset. On end it
 * detaches itself from the animator, notifies the owner for the view holder, removes that holder
 * from the owner's running animations and then asks the owner to check whether everything has
 * finished.
 */
package app.notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class TranslationAnimatorListener extends AnimatorListenerAdapter {
    
    public final ViewPropertyAnimator animator;
    public final AnimatedListOwner owner;
    public final EdgeSource viewHolder;
    public final View itemView;
    public final int translatedX;
    public final int translatedY;

    public TranslationAnimatorListener(final AnimatedListOwner owner, final EdgeSource viewHolder, final int translatedX, final View itemView, final int translatedY, final ViewPropertyAnimator animator) {
        this.owner = owner;
        this.viewHolder = viewHolder;
        this.translatedX = translatedX;
        this.itemView = itemView;
        this.translatedY = translatedY;
        this.animator = animator;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // Only an axis that started with a nonzero offset is reset to zero; the other axis is left
        // as it is.
        if (this.translatedX != 0) {
            this.itemView.setTranslationX(0.0f);
        }
        if (this.translatedY != 0) {
            this.itemView.setTranslationY(0.0f);
        }
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        // The animator is reused across animations, so the listener is cleared first and this
        // instance gets no callbacks from later runs.
        this.animator.setListener((Animator.AnimatorListener) null);
        this.owner.notifyFinished(this.viewHolder);
        this.owner.runningAnimations.remove(this.viewHolder);
        // The check runs after the removal so it no longer counts this holder as running.
        this.owner.checkAllFinished();
    }

    @Override
    public final void onAnimationStart(final Animator animation) {
        this.owner.getClass();
    }
}
