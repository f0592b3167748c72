/*
 * Snapshot of one horizontal slide taken from a PendingTransition: the source item, its timestamp,
 * both views and the target distance.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.view.View;

public final class AnimationState {
   public final TouchSequenceState info;
   public final long startTime;
   public final View view;
   public final View pairedView;
   public final float startX;
   public final float endX;
   public ValueAnimator animator;
   public boolean running;

   public AnimationState(PendingTransition transition) {
      info = transition.item;
      startTime = info.timestamp;
      view = transition.primaryView;
      pairedView = transition.secondaryView;
      endX = transition.distance;
      // Starts from the view's live translation, so a slide resumes from wherever the view sits
      // now. primaryView must be non-null.
      startX = view.getTranslationX();
   }
}
