/*
 * Cancellable entry in the music controller's queue list that passes cancellation on to whatever
 * delegate it holds at that moment.
 */
package app.notch;

import java.util.ArrayList;

public final class QueuedCancellable implements Cancelable {
   public final NotchMusicController queue;
   public Cancelable delegate;
   public boolean cancelled;

   public QueuedCancellable(NotchMusicController queue) {
      this.queue = queue;
   }

   @Override
   public final void cancel() {
      // Main thread only; after the first call, further calls do nothing.
      NotchMusicController.requireMainThread();
      if (!this.cancelled) {
         // The first cancel also removes this entry from the queue list.
         this.cancelled = true;
         ((ArrayList) this.queue.startsOrOnIconOrLaunches).remove(this);
         // The delegate is read and cleared before it is cancelled, so the reference is dropped
         // even if its cancel throws.
         Cancelable active = this.delegate;
         this.delegate = null;
         if (active != null) {
            active.cancel();
         }
      }
   }
}
