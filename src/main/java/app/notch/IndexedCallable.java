/*
 * Answers one query about an IslandAnimationController selected by kind: 0 whether it is paused, 1
 * its auto-hide setting, 2 whether the scene state is available, and any other kind the
 * "key_allow_small_notif_in_lock" preference, which defaults to true. Results come back boxed as
 * Object.
 */
package app.notch;

import java.util.concurrent.Callable;

public final class IndexedCallable implements Callable {
   public final int kind;
   public final IslandAnimationController owner;

   public IndexedCallable(IslandAnimationController owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final Object call() {
      IslandAnimationController controller;
      switch(this.kind) {
      case 0:
         controller = this.owner;
         return controller.isPaused();
      case 1:
         controller = this.owner;
         return controller.loadAutoHideSetting();
      case 2:
         controller = this.owner;
         // Called for its effect before the availability check; its return value is not used.
         controller.getAccessibilityService();
         return controller.sceneController.controller.scene.state.isAvailable();
      default:
         return this.owner.sceneOwner.getPrefBoolean("key_allow_small_notif_in_lock", true);
      }
   }
}
