/*
 * Runs one of three scene actions on an ActionState slab, chosen by the action code. Each async
 * branch follows the same order: skip if cancelled, bump the slab's generation, start work with a
 * ResultDispatcher carrying that generation, then store the returned handle as pending. The handle
 * is stored only if the slab is still uncancelled and its generation unchanged. Branches with
 * nothing to do complete the slab with null right away.
 */
package app.notch;

import android.view.View;

public final class ScheduledAction implements Runnable {
   public final int action;
   public final NativeScene scene;
   public final ActionState slab;

   /**
    * The action argument comes last, and any value other than 0 or 1 runs the system call page
    * branch.
    */
   public ScheduledAction(NativeScene scene, ActionState slab, int action) {
      this.action = action;
      this.scene = scene;
      this.slab = slab;
   }

   @Override
   public final void run() {
      switch(this.action) {
      case 0: {
         NativeScene scene = this.scene;
         ActionState slab = this.slab;
         NotchLayoutType type = NotchLayoutType.FLASHLIGHT;
         // If the flashlight slot is not visible, there is nothing to hide, so the slab completes
         // with null at once.
         if (scene.state.smallSlot(type).visibility != View.VISIBLE) {
            slab.complete(null);
         } else {
            scene.hideSmallPage(type);
            CallbackDispatcher5 dispatcher = new CallbackDispatcher5(scene, slab, 3);
            if (!slab.cancelled) {
               // each new request bumps the generation so stale results are ignored
               long generation = slab.generation + 1L;
               slab.generation = generation;
               Cancelable job = scene.newCallOwner(new ResultDispatcher(slab, generation, dispatcher, 10));
               // If the slab was cancelled or a newer request bumped the generation while
               // newCallOwner ran, the handle is not stored, so pending only holds the current
               // request's handle.
               if (!slab.cancelled && slab.generation == generation) {
                  slab.pending = job;
               }
            }
         }
         return;
      }
      case 1: {
         NativeScene scene = this.scene;
         ActionState slab = this.slab;
         // An already visible music slot completes with null instead of connecting again.
         if (scene.state.smallSlot(NotchLayoutType.MUSIC).visibility == View.VISIBLE) {
            slab.complete(null);
         } else if (NativeScene.currentLabel != null && NativeScene.active) {
            scene.bindMusicSource(slab);
         } else if (NativeScene.currentLabel == null && NativeScene.active) {
            MusicConnector connector = scene.musicConnector;
            CallbackDispatcher5 dispatcher = new CallbackDispatcher5(scene, slab, 5);
            if (!slab.cancelled) {
               long generation = 1L + slab.generation;
               slab.generation = generation;
               ResultDispatcher callback = new ResultDispatcher(slab, generation, dispatcher, 10);
               MusicConnection connection = connector.connect(new ConnectRequest(1), callback);
               if (!slab.cancelled && slab.generation == generation) {
                  slab.pending = connection;
               }
            }
         } else {
            slab.complete(null);
         }
         return;
      }
      default: {
         NativeScene scene = this.scene;
         ActionState slab = this.slab;
         CallbackDispatcher5 dispatcher = new CallbackDispatcher5(scene, slab, 2);
         if (!slab.cancelled) {
            long generation = slab.generation + 1L;
            slab.generation = generation;
            ResultDispatcher callback = new ResultDispatcher(slab, generation, dispatcher, 10);
            NativeCallSession monitor = scene.callOwner;
            Cancelable cancellable;
            if (monitor != null) {
               cancellable = monitor.createSystemCallPage(LayoutType.ONGOING_SYSTEM_CALL, true, callback);
            } else {
               // no monitor: report an empty result right away
               callback.onResult(null, null);
               // The callback has already received its result here, and this handle stands in as
               // pending so the slab still gets a Cancelable.
               cancellable = new ResourceReleaser(0);
            }
            if (!slab.cancelled && slab.generation == generation) {
               slab.pending = cancellable;
            }
         }
         return;
      }
      }
   }
}
