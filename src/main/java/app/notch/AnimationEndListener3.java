/*
 * Ends a presentation animation: when the animator finishes, the owner's animator slot is cleared,
 * and finishPresent runs only if this listener's id still matches the owner's session token and a
 * view is attached.
 */
package app.notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimationEndListener3 extends AnimatorListenerAdapter {
  public final NotchPresenter owner;
  public final int animationId;

  public AnimationEndListener3(final NotchPresenter owner, final int animationId) {
    this.owner = owner;
    this.animationId = animationId;
  }

  @Override
  public final void onAnimationEnd(final Animator animation) {
    // The slot is cleared before the token check, so a superseded animation still releases its
    // animator without finishing the newer session.
    owner.animator = null;
    if (animationId == owner.sessionToken && owner.view != null) owner.finishPresent(animationId);
  }
}
