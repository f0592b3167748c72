/*
 * Resets a view after one of its property animations ends and reports completion to its
 * AnimatedListOwner. The kind set at construction picks which ChangeInfo holder the callbacks act
 * on: 0 means the old holder, and any other value means the new one. At the end, the listener
 * detaches itself, restores the view's alpha and translations, clears the holder's animation,
 * removes it from the owner's pending collection and then calls finish.
 */
package app.notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class AnimationCleanupListener extends AnimatorListenerAdapter {
   /**
    * 0 selects changeInfo.oldHolder, and every other value, negatives included, selects newHolder.
    */
   public final int kind;
   public final AnimatedListOwner itemAnimator;
   public final ChangeInfo changeInfo;
   public final ViewPropertyAnimator viewAnimator;
   public final View view;

   public AnimationCleanupListener(
      AnimatedListOwner itemAnimatorOwner,
      ChangeInfo changeInfo,
      ViewPropertyAnimator viewAnimator,
      View viewToAnimate,
      int kind
   ) {
      this.kind = kind;
      this.itemAnimator = itemAnimatorOwner;
      this.changeInfo = changeInfo;
      this.viewAnimator = viewAnimator;
      this.view = viewToAnimate;
   }

   @Override
   public final void onAnimationEnd(Animator animator) {
      switch (this.kind) {
         case 0:
            // Cleared first so that later animations run through the same ViewPropertyAnimator do
            // not call back into this listener.
            this.viewAnimator.setListener(null);
            // Alpha 1 and zero translations are the rest values, so a view that ends mid-fade or
            // mid-slide is left fully visible in place.
            this.view.setAlpha(1.0F);
            this.view.setTranslationX(0.0F);
            this.view.setTranslationY(0.0F);
            ViewHolderBase oldHolder = this.changeInfo.oldHolder;
            this.itemAnimator.clearAnimation(oldHolder);
            this.itemAnimator.pending.remove(this.changeInfo.oldHolder);
            this.itemAnimator.finish();
            break;
         default:
            this.viewAnimator.setListener(null);
            this.view.setAlpha(1.0F);
            this.view.setTranslationX(0.0F);
            this.view.setTranslationY(0.0F);
            ViewHolderBase holder = this.changeInfo.newHolder;
            this.itemAnimator.clearAnimation(holder);
            this.itemAnimator.pending.remove(this.changeInfo.newHolder);
            this.itemAnimator.finish();
      }
   }

   @Override
   public final void onAnimationStart(Animator animator) {
      switch (this.kind) {
         case 0:
            ViewHolderBase holder = this.changeInfo.oldHolder;
            this.itemAnimator.getClass();
            break;
         default:
            ViewHolderBase newHolder = this.changeInfo.newHolder;
            this.itemAnimator.getClass();
      }
   }
}
