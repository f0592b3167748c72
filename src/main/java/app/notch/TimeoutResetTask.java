/*
 * Delayed reset that sets the charging controller's alertKind to 0, but only if the controller is
 * still active and both its generation and its alertCounter still equal the values captured when
 * the task was built; stale timeouts do nothing.
 */
package app.notch;

public final class TimeoutResetTask implements Runnable {
   public final ChargingAlertController controller;
   public final long expectedGeneration;
   public final long expectedCounter;

   public TimeoutResetTask(ChargingAlertController controller, long expectedGeneration, long expectedCounter, int variant) {
      this.controller = controller;
      this.expectedGeneration = expectedGeneration;
      this.expectedCounter = expectedCounter;
   }

   @Override
   public final void run() {
      ChargingAlertController owner = this.controller;
      if (owner.isActive() && this.expectedGeneration == owner.generation && this.expectedCounter == owner.alertCounter) {
         owner.alertKind = 0;
      }
   }
}
