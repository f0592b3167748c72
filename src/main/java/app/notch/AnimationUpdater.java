/*
 * Drives property changes from a ValueAnimator, with the integer kind deciding how source and
 * target are cast and what each frame does. Kind 0 copies an animated elevation onto a shape
 * drawable and the app bar's status bar foreground. Kinds 1, 3, 4 and 5 apply a mirror-tiled blur
 * of the animated radius to a view, each behind its own liveness check. Kind 2 forwards integer
 * values through an OverlayAnimator, and any other kind only invalidates a parent view.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.shape.MaterialShapeDrawable;

import java.util.function.IntConsumer;

public final class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
   public final int kind;
   public final Object source;
   public final Object target;

   /**
    * Arguments come in the order source, kind, target. Each kind casts source and target to fixed
    * types on every frame, so a mismatched pair throws ClassCastException on the first update.
    */
   public AnimationUpdater(Object source, int kind, Object target) {
      this.kind = kind;
      this.source = source;
      this.target = target;
   }

   @Override
   public final void onAnimationUpdate(ValueAnimator animator) {
      Object source = this.source;
      Object target = this.target;
      switch(this.kind) {
      case 0: {
         // AppBarLayout's lift elevation, applied to its background and status bar foreground.
         AppBarLayout layout = (AppBarLayout)source;
         float elevation = (Float)animator.getAnimatedValue();
         ((MaterialShapeDrawable)target).setElevation(elevation);
         Drawable foreground = layout.getStatusBarForeground();
         // A foreground that is not a MaterialShapeDrawable keeps its own elevation, and only the
         // background target follows the animation.
         if (foreground instanceof MaterialShapeDrawable) {
            ((MaterialShapeDrawable)foreground).setElevation(elevation);
         }
         break;
      }
      case 1:
         // Once the action is cancelled, frames are ignored but the animator keeps running.
         if (!((CancelableAction)source).cancelled) {
            float radius = (Float)animator.getAnimatedValue();
            RenderEffect effect;
            // A radius of zero or less sets a null effect, which removes the blur instead of
            // building one.
            if (radius > 0.0F) {
               Shader.TileMode mode = Shader.TileMode.MIRROR;
               effect = RenderEffect.createBlurEffect(radius, radius, mode);
            } else {
               effect = null;
            }

            ((View)target).setRenderEffect(effect);
         }
         break;
      case 2: {
         OverlayAnimator tracker = (OverlayAnimator)source;
         // Only the animator currently stored on the tracker drives it. A replaced animator may
         // keep ticking, but its values are dropped.
         if (tracker.animator == (ValueAnimator)target) {
            // The value is stored on the tracker before the consumer runs, so the consumer can
            // read it back from there.
            int value = tracker.value = (Integer)animator.getAnimatedValue();
            tracker.consumer.accept(value);
         }
         break;
      }
      case 3:
         // The blur runs only while the dismissal can run and was last reset no later than its
         // cutoff. For example, a reset at 120 against a cutoff of 100 fails the check.
         if (((NotificationDismissal)source).canRun() && ((NotificationDismissal)source).lastResetTime() <= ((NotificationDismissal)source).cutoffTime) {
            float radius = (Float)animator.getAnimatedValue();
            RenderEffect effect;
            if (radius > 0.0F) {
               Shader.TileMode mode = Shader.TileMode.MIRROR;
               effect = RenderEffect.createBlurEffect(radius, radius, mode);
            } else {
               effect = null;
            }

            ((View)target).setRenderEffect(effect);
         } else {
            // Failing the check cancels the animator itself, so no later frames arrive, unlike
            // kinds 1, 4 and 5, which only skip frames.
            animator.cancel();
         }
         break;
      case 4:
         if (((TransitionSession)source).isCurrent()) {
            float radius = (Float)animator.getAnimatedValue();
            RenderEffect effect;
            if (radius > 0.0F) {
               Shader.TileMode mode = Shader.TileMode.MIRROR;
               effect = RenderEffect.createBlurEffect(radius, radius, mode);
            } else {
               effect = null;
            }

            ((View)target).setRenderEffect(effect);
         }
         break;
      case 5:
         if (((IslandTransitionSession)source).isSessionCurrent()) {
            float radius = (Float)animator.getAnimatedValue();
            RenderEffect effect;
            if (radius > 0.0F) {
               Shader.TileMode mode = Shader.TileMode.MIRROR;
               effect = RenderEffect.createBlurEffect(radius, radius, mode);
            } else {
               effect = null;
            }

            ((View)target).setRenderEffect(effect);
         }
         break;
      // The source must be a HostBridge whose target is a HostPanel. The parent of the panel's
      // content is invalidated, not the content itself.
      default:
         ((View)((HostPanel)((HostBridge)source).target).content.getParent()).invalidate();
      }

   }
}
