/*
 * Callback tied to one HotspotController generation. isSatisfied holds only while the controller
 * is active, still on that generation and showing the hotspot. onResult acts only for the dismiss
 * request the controller is still waiting on.
 */
package app.notch;

public final class HotspotConfigCallback implements NotifCondition, ResultCallback2 {
   public final HotspotController owner;
   public final long generation;

   public HotspotConfigCallback(HotspotController owner, long generation) {
      this.owner = owner;
      this.generation = generation;
   }

   @Override
   public boolean isSatisfied() {
      HotspotController owner = this.owner;
      long generation = this.generation;
      return owner.isActive() && owner.generation == generation && owner.host.isHotspotShown();
   }

   @Override
   public void onResult(TimedRequest request, TaskState state, Object payload) {
      HotspotController owner = this.owner;
      long generation = this.generation;
      // A stale request, an inactive owner or a newer generation makes the result a no-op.
      if (owner.pendingDismiss == request && owner.isActive() && owner.generation == generation) {
         owner.pendingDismiss = null;
         if (owner.host.isHotspotShown() && HotspotState.isActive(HotspotState.appContext)) {
            owner.show();
            return;
         }
         // Reached when the hotspot is hidden or inactive. A cancellation stays silent, and every
         // other state is reported as an error.
         if (state != TaskState.CANCELLED) {
            owner.host.reportError(new IllegalStateException("Hotspot configuration unavailable: " + state));
         }
      }
   }
}
