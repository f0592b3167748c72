/*
 * Forwards alpha, translation, duration, listener and cancel calls to a view's
 * ViewPropertyAnimator through a weak reference. Each method does nothing once the view has been
 * collected.
 */
package app.notch;

import android.view.View;

import java.lang.ref.WeakReference;

public final class ViewAnimatorHelper {
   /**
    * A weak reference does not keep the view alive for as long as this helper lives.
    */
   public final WeakReference viewRef;

   public ViewAnimatorHelper(View view) {
      this.viewRef = new WeakReference(view);
   }

   public final void cancelAnimation() {
      View view = (View)this.viewRef.get();
      if (view != null) {
         view.animate().cancel();
      }
   }

   public final void setAlpha(float alpha) {
      View view = (View)this.viewRef.get();
      if (view != null) {
         view.animate().alpha(alpha);
      }
   }

   public final void setDuration2(long duration) {
      View view = (View)this.viewRef.get();
      if (view != null) {
         view.animate().setDuration(duration);
      }
   }

   public final void setListener2(RunStep step) {
      View view = (View)this.viewRef.get();
      if (view != null) {
         // A null step clears any listener set earlier instead of wrapping one.
         if (step != null) {
            view.animate().setListener(new AnimatorActionListener(step, view, false, 10));
         } else {
            view.animate().setListener(null);
         }
      }
   }

   public final void setTranslationY(float translationY) {
      View view = (View)this.viewRef.get();
      if (view != null) {
         view.animate().translationY(translationY);
      }
   }
}
