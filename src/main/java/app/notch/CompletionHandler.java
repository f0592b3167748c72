/*
 * Receives completion results for work started by a `NotificationSession`, with `index` choosing
 * the reaction. On success, only index 5 and the default branch act. Index 5 clears the expanding
 * flag and refreshes the layout. The default branch also turns expansion off and refreshes the
 * panel. On error, index 4 passes the error to the scene's `reportError`, and index 3 checks
 * `isBound` when the error is not a cancellation.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class CompletionHandler implements ResultCallback12 {
   public final int index;
   public final NotificationSession owner;

   public CompletionHandler(NotificationSession owner, int index) {
      this.index = index;
      this.owner = owner;
   }

   @Override
   public final void onResult(Object result, Exception error) {
      // Any index above 6 takes the default branch.
      switch(this.index) {
         case 0:
            if (error != null) {
               boolean cancelled = error instanceof CancellationException;
            }
            break;
         case 1:
            if (error != null) {
               boolean cancelled = error instanceof CancellationException;
            }
            break;
         case 2:
            if (error != null) {
               if (this.owner.isBound()) {
                  boolean cancelled = error instanceof CancellationException;
               }
            }
            break;
         case 3:
            if (error != null && !(error instanceof CancellationException)) {
               this.owner.isBound();
            }
            break;
         case 4:
            if (error != null) {
               // Cancellation errors are not filtered here, so they also reach `reportError`.
               this.owner.scene.reportError(error);
            }
            break;
         case 5:
            if (error != null) {
               boolean cancelled = error instanceof CancellationException;
            } else {
               // `expanding` is cleared before `refreshLayout`, so the refresh sees the finished
               // state.
               this.owner.notifState.expanding = false;
               this.owner.refreshLayout();
            }
            break;
         case 6:
            if (error != null) {
               boolean cancelled = error instanceof CancellationException;
            }
            break;
         default:
            if (error != null) {
               boolean cancelled = error instanceof CancellationException;
            } else {
               // The flag is cleared first, then expansion is made inactive, then the panel is
               // refreshed with `true`.
               this.owner.notifState.expanding = false;
               this.owner.expansion.setActive(false);
               this.owner.panel.refresh(true);
            }
      }
   }
}
