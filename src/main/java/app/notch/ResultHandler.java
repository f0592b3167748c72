/*
 * Passes errors to a `MainThreadSubscriber`'s `onError` while the subscriber is active. Successful
 * results and errors arriving after it became inactive are ignored.
 */
package app.notch;

public final class ResultHandler implements ResultCallback12 {
   public final int index;
   public final MainThreadSubscriber owner;

   public ResultHandler(MainThreadSubscriber owner, int index) {
      this.index = index;
      this.owner = owner;
   }

   @Override
   public final void onResult(Object result, Exception error) {
      // Both branches act the same, so `index` does not change behavior.
      switch(this.index) {
         case 0:
            if (error != null && this.owner.isActive()) {
               this.owner.onError(error);
            }
            break;
         default:
            if (error != null && this.owner.isActive()) {
               this.owner.onError(error);
            }
      }
   }
}
