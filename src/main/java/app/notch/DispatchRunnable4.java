/*
 * Runs one ChargingWindowOwner action selected by kind. Kind 0 sets the charging expanded layout's
 * visibility to 0 and kind 1 to 8, the values of View.VISIBLE and View.GONE. Any other kind
 * refreshes the charging window and passes an Exception to reportError instead of throwing it.
 */
package app.notch;

public final class DispatchRunnable4 implements Runnable {
   public final int kind;
   public final ChargingWindowOwner owner;

   public DispatchRunnable4(ChargingWindowOwner owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void run() {
      ChargingWindowOwner windowOwner;
      switch(this.kind) {
      case 0:
         windowOwner = this.owner;
         windowOwner.host.state.setExpandedVisibility(LayoutType.CHARGING, 0);
         break;
      case 1:
         windowOwner = this.owner;
         windowOwner.host.state.setExpandedVisibility(LayoutType.CHARGING, 8);
         break;
      default:
         windowOwner = this.owner;
         windowOwner.getClass();

         try {
            windowOwner.refreshCharging();
         } catch (Exception e) {
            windowOwner.reportError(e);
         }
      }

   }
}
