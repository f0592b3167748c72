/*
 * End listener for an auto-hide slide animation. It records cancellation, and on a normal end
 * resets both views to startX, but only when auto-hide is available and this animator is still the
 * controller's current one.
 */
package app.notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

public final class TranslationAnimListener extends AnimatorListenerAdapter {
   public final NotchAutoHideController owner;
   public final ValueAnimator animator;
   public final View view;
   public final float startX;
   public final View pairedView;
   public boolean cancelled;

   public TranslationAnimListener(NotchAutoHideController owner, ValueAnimator animator, View view, float startX, View paired) {
      super();
      this.owner = owner;
      this.animator = animator;
      this.view = view;
      this.startX = startX;
      this.pairedView = paired;
   }

   @Override
   public final void onAnimationCancel(Animator animation) {
      cancelled = true;
   }

   @Override
   public final void onAnimationEnd(Animator animation) {
      // For a cancelled Animator, onAnimationCancel runs before onAnimationEnd, so a cancel skips
      // the reset.
      boolean cancelled = this.cancelled;
      ValueAnimator current = animator;
      NotchAutoHideController owner = this.owner;
      if (!cancelled && owner.isAutoHideAvailable() && owner.animator == current) {
         View v = view;
         float startX = this.startX;
         v.setTranslationX(startX);
         View paired = pairedView;
         paired.setTranslationX(startX);
      }
      // Cleared only while it still points at this animator, so a newer animation started in the
      // meantime keeps its reference.
      if (owner.animator == current) {
         owner.animator = null;
      }
   }
}
