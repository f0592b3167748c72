/*
 * Tracks one unit of media-metadata work for a `MediaSessionTracker2`. It registers with the
 * owner's `activeWork`, runs submitted work on the owner's IO executor, and delivers one result
 * through its callback. The `active` flag makes completion and cancellation mutually exclusive:
 * whichever flips it first wins. That caller removes the task from `activeWork` and clears
 * main-handler messages tokened with this object. Cancellation also interrupts running futures and
 * releases the retriever.
 */
package app.notch;

import android.media.MediaMetadataRetriever;

import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

public final class RetrieverTask implements Cancelable {
   public final AtomicBoolean active;
   public final HashSet tasks;
   public final MediaSessionTracker2 owner;
   public MediaMetadataRetriever retriever;
   public final BooleanSupplier validity;
   public ResultCallback12 callback;

   public RetrieverTask(MediaSessionTracker2 owner, ResultCallback12 callback, BooleanSupplier validity) {
      this.owner = owner;
      this.active = new AtomicBoolean(true);
      this.tasks = new HashSet();
      // The ownership check runs before this object is added to the owner's work set.
      owner.checkOwnership();
      this.validity = validity;
      this.callback = Objects.requireNonNull(callback, "complete");
      owner.activeWork.add(this);
   }

   public final void complete(Boolean result, Exception error) {
      if (this.isAlive()) {
         // Only the first caller to flip `active` delivers a result. Later or concurrent calls do
         // nothing.
         if (this.active.compareAndSet(true, false)) {
            ResultCallback12 callback;
            // The callback is taken under the same lock that `cancel` uses to null it, so it is
            // read once and then dropped.
            synchronized(this) {
               callback = this.callback;
               this.callback = null;
            }

            this.owner.activeWork.remove(this);
            this.owner.mainHandler.removeCallbacksAndMessages(this);
            callback.onResult(result, error);
         }
      }
   }

   public final boolean isAlive() {
      if (!this.active.get()) {
         return false;
      } else if (this.owner.isOwnerAlive() && this.validity.getAsBoolean()) {
         return true;
      } else {
         this.cancel();
         return false;
      }
   }

   public final void submit(Runnable work) {
      if (this.isAlive()) {
         CleanupFuture task = new CleanupFuture(this, new BackgroundCallable(this, 4, work), 2);
         synchronized(this) {
            // This check runs again under the lock, so a `cancel` between `isAlive` and this point
            // keeps the future out of `tasks`.
            if (!this.active.get()) {
               return;
            }

            this.tasks.add(task);
         }

         try {
            this.owner.ioExecutor.execute(task);
         } catch (Exception error) {
            task.cancel(false);
            this.complete((Boolean)null, error);
         }
      }
   }

   @Override
   public final void cancel() {
      // `getAndSet` lets only one caller run the cleanup, and it also blocks any later `complete`.
      if (this.active.getAndSet(false)) {
         FutureTask[] pendingTasks;
         synchronized(this) {
            this.callback = null;
            // The futures are copied out under the lock and cancelled after it is released.
            pendingTasks = (FutureTask[])this.tasks.toArray(new FutureTask[0]);
            this.tasks.clear();
            if (this.retriever != null) {
               MediaSessionTracker2.releaseRetriever(this.retriever);
               this.retriever = null;
            }
         }

         this.owner.activeWork.remove(this);
         this.owner.mainHandler.removeCallbacksAndMessages(this);

         for(FutureTask task : pendingTasks) {
            // `true` interrupts futures that are already running.
            task.cancel(true);
         }
      }
   }
}
