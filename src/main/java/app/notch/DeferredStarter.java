/*
 * Defers one of two actions on a `QuickViewController`: collapsing it, or refreshing it while its
 * owner is alive.
 */
package app.notch;

public final class DeferredStarter implements Runnable {
   public final int kind;
   public final QuickViewController owner;

   public DeferredStarter(QuickViewController owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void run() {
      switch(this.kind) {
         case 0:
            QuickViewController controller = this.owner;

            try {
               ErrorDispatcher dispatcher = new ErrorDispatcher(controller, 18);
               controller.collapse(dispatcher);
            } catch (RuntimeException error) {
               controller.owner.reportError(error);
            }
            break;
         default:
            QuickViewController target = this.owner;
            // The refresh is skipped once the owner is gone.
            if (target.isOwnerAlive()) {
               target.refresh();
            }
      }
   }
}
