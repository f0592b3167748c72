/*
 * Tracks an upward swipe on a notification page and dismisses the bound session when the swipe is
 * long or fast enough. A gesture starts tracking on down only if the notification is visible,
 * becomes a swipe once it has moved more than 10px mostly upward, and drags the root layout up
 * with the finger. On up or cancel, the layout animates back to rest and a dismissal may begin.
 * reset clears the state and recycles the velocity tracker between gestures.
 */
package app.notch;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public final class SwipeDismissTouchHandler {

   public final MultiNotifPage host;
   public boolean tracking;
   public boolean swiping;
   public float downX;
   public float downY;
   public VelocityTracker velocityTracker;

   public SwipeDismissTouchHandler(MultiNotifPage host) {
      this.host = host;
   }

   /**
    * Can be called more than once: the tracker is recycled and the field nulled, so a later call
    * finds nothing to recycle.
    */
   public final void reset() {
      this.tracking = false;
      this.swiping = false;
      VelocityTracker tracker = this.velocityTracker;
      if (tracker != null) {
         tracker.recycle();
         this.velocityTracker = null;
      }

   }

   public final boolean onTouch(MotionEvent event) {
      switch(event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
         this.reset();
         this.downX = event.getRawX();
         this.downY = event.getRawY();
         this.tracking = this.host.host.isNotificationVisible();
         if (this.tracking) {
            this.velocityTracker = VelocityTracker.obtain();
            this.velocityTracker.addMovement(event);
         }

         // Down is never consumed, so other handlers on the page still see the gesture.
         return false;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
         // A gesture that never became a swipe is not consumed.
         if (!this.swiping) {
            this.reset();
            return false;
         } else {
            float deltaY = event.getRawY() - this.downY;
            float velocityY = 0.0F;
            VelocityTracker tracker = this.velocityTracker;
            if (tracker != null) {
               tracker.addMovement(event);
               this.velocityTracker.computeCurrentVelocity(1000);
               velocityY = this.velocityTracker.getYVelocity();
            }

            byte dismiss;
            // Dismissal needs a real up rather than a cancel, an upward net move, and either more
            // than 150px of travel or an upward speed over 1000 px/s; a 100px flick at -1500 px/s
            // dismisses, but a slow 100px drag does not.
            if (event.getActionMasked() == MotionEvent.ACTION_UP && deltaY < 0.0F && (-deltaY > 150.0F || -velocityY > 1000.0F) && this.host.host.isNotificationVisible()) {
               dismiss = 1;
            } else {
               dismiss = 0;
            }

            this.reset();
            View root = this.host.rootLayout;
            if (root != null) {
               long duration;
               if (dismiss != 0) {
                  // A dismissal uses the shorter 120 ms return and a swipe that snaps back uses
                  // 200 ms.
                  duration = 120L;
               } else {
                  duration = 200L;
               }

               root.animate().translationY(0.0F).setDuration(duration).start();
            }

            if (dismiss != 0) {
               NotificationSession session = this.host.host.host;
               // Dismissal is begun only for a session that is still bound.
               if (session.isBound()) {
               CompletionHandler handler = new CompletionHandler(session, 5);
               session.beginDismissal(handler);
               }
            }

            return true;
         }
      case MotionEvent.ACTION_MOVE:
         if (!this.tracking) {
            return false;
         }

         float deltaX = event.getRawX() - this.downX;
         float moveY = event.getRawY() - this.downY;
         VelocityTracker moveTracker = this.velocityTracker;
         if (moveTracker != null) {
            moveTracker.addMovement(event);
         }

         if (!this.swiping) {
            // A 10px slop on both axes ignores small jitter before the direction is decided.
            if (Math.abs(deltaX) <= 10.0F && Math.abs(moveY) <= 10.0F) {
               return false;
            }

            // Only a mainly upward move starts a swipe; dx 30 with dy -20 resets, and tracking
            // then stays off for the rest of the gesture.
            if (moveY < 0.0F && Math.abs(moveY) > Math.abs(deltaX)) {
               this.swiping = true;
               this.host.host.onSwipeStarted();
            } else {
               this.reset();
               return false;
            }
         }

         View layout = this.host.rootLayout;
         if (layout != null) {
            // The translation is clamped to 0, so the layout follows the finger upward but never
            // moves below its rest position.
            layout.setTranslationY(Math.min(0.0F, moveY));
            return true;
         }

         return true;
      default:
         // Other actions, such as extra pointers, are consumed only during a swipe.
         return this.swiping;
      }
   }
}
