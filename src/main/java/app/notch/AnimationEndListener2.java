/*
 * Resets a clock view's flip state when a flip animation ends: mode 0 handles the hour flip and
 * any other mode the minute flip.
 */
package app.notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimationEndListener2 extends AnimatorListenerAdapter {
   public final int mode;
   public final AnalogClockView2 owner;

   public AnimationEndListener2(AnalogClockView2 owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final void onAnimationEnd(Animator animator) {
      switch (mode) {
         // Clears the flipping flag, returns progress to zero and drops the animator reference, so
         // none of the finished animation's state stays on the view.
         case 0:
            AnalogClockView2 hourView = this.owner;
            hourView.hourFlipping = false;
            hourView.hourFlipProgress = 0.0F;
            hourView.hourAnimator = null;
            break;
         default:
            AnalogClockView2 minuteView = this.owner;
            minuteView.minuteFlipping = false;
            minuteView.minuteFlipProgress = 0.0F;
            minuteView.minuteAnimator = null;
      }
   }
}
