/*
 * Runs a Runnable together with a CancellableTask2, and the constructor's argument order picks
 * how. With (callback, task) the task is handed to callback.runIfActive; with (task, callback) the
 * task runs directly and callback.abort(null) follows.
 */
package app.notch;

public final class ChainedRunnable implements Runnable {
   public final int kind;
   public final Runnable task;
   public final CancellableTask2 callback;

   public ChainedRunnable(CancellableTask2 callback, Runnable task) {
      this.kind = 1;
      this.callback = callback;
      this.task = task;
   }

   @Override
   public final void run() {
      Runnable runnable;
      switch(this.kind) {
      case 0:
         runnable = this.task;
         runnable.run();
         this.callback.abort(null);
         break;
      default:
         runnable = this.task;
         this.callback.runIfActive(runnable);
      }

   }

   public ChainedRunnable(Runnable task, CancellableTask2 callback) {
      this.kind = 0;
      this.task = task;
      this.callback = callback;
   }
}
