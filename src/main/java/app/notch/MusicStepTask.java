/*
 * Runs one step of the music island's expanded-view flow on a MusicScene, chosen by kind. Kinds 1
 * and 2 start two chains on activeRequest. Kind 1 runs transition(false) and then kind 3, which
 * shows the music layout. Kind 2 runs prepareStandby, then kind 4's transition(true), then kind 0,
 * which hides the layout. Kinds 5 to 8 check for the main thread and handle a tap, blink and
 * slide-in animations, and a delayed redirect, guarding their work with the scene's token.
 */
package app.notch;

import android.view.View;

import com.telrevia.cook.R;

public final class MusicStepTask implements Runnable {
   public final int kind;
   public final MusicScene musicScene;

   public MusicStepTask(MusicScene musicScene, int kind) {
      this.kind = kind;
      this.musicScene = musicScene;
   }

   @Override
   public final void run() {
      switch (kind) {
         case 0:
            // Visibility 8 is View.GONE; kind 3 below uses 0, which is View.VISIBLE.
            this.musicScene.scene.state.setExpandedVisibility(LayoutType.MUSIC, 8);
            return;
         case 1: {
            MusicScene owner = this.musicScene;
            owner.activeRequest.transition(false, new MusicStepTask(owner, 3));
            return;
         }
         case 2: {
            MusicScene owner = this.musicScene;
            owner.activeRequest.prepareStandby(new MusicStepTask(owner, 4));
            return;
         }
         case 3:
            this.musicScene.scene.state.setExpandedVisibility(LayoutType.MUSIC, 0);
            return;
         case 4: {
            MusicScene owner = this.musicScene;
            owner.activeRequest.transition(true, new MusicStepTask(owner, 0));
            return;
         }
         case 5: {
            MusicScene owner = this.musicScene;
            MusicScene.checkMainThread();
            // The tap acts only while the image container is visible; otherwise the step does
            // nothing.
            if (owner.imageContainer.getVisibility() == View.VISIBLE) {
               IslandContext host = owner.scene;
               host.acquireWakeLock(true);
               host.launchMusicApp();
               owner.startRequest(new MusicSceneCallback(owner, 1));
            }
            return;
         }
         case 6: {
            MusicScene owner = this.musicScene;
            MusicScene.checkMainThread();
            IslandContext host = owner.scene;
            host.acquireWakeLock(true);
            if (owner.suppressLottie && owner.layout.findViewById(R.id.lottieBigMusic) != null) {
               owner.layout.findViewById(R.id.lottieBigMusic).setAlpha(0.0F);
            }

            // The token snapshot and the one-element flag array, which is handed to the failure
            // callback, decide whether the blink task is kept. It is stored in blinkTask only if
            // the flag is still false, the scene is active, and owner.token has not changed since
            // the snapshot.
            long ownerToken = owner.token;
            boolean[] uncoveredTokenFlag = new boolean[]{false};
            GateCondition uncovered = new GateCondition(owner, ownerToken, 4);
            TaskCallback playerFailed = new TaskCallback(owner, uncoveredTokenFlag, ownerToken, 2);
            MusicIslandController player = host.musicSession;
            MusicIslandController.ensureMainThread();
            BindingHost playBlink = new BindingHost(player, null, uncovered, new ErrorDispatcher(playerFailed, 25), true);
            playBlink.start();
            playBlink.post(new ActionTask4(5, playBlink, player));
            if (!uncoveredTokenFlag[0] && owner.isActive() && ownerToken == owner.token) {
               owner.blinkTask = playBlink;
               return;
            }

            return;
         }
         case 7: {
            MusicScene owner = this.musicScene;
            MusicScene.checkMainThread();
            owner.scene.acquireWakeLock(false);
            MediaSessionTracker controls = owner.scene.touchOwner;
            MediaSessionTracker.checkMainThread();
            if (controls.isOwnerCurrent()) {
               MediaSessionTracker.lastEventTime = System.currentTimeMillis();
            }

            // The previous slide task is cancelled before its field can be overwritten below. The
            // new task then goes through the same token-and-flag check as the blink step.
            BindingHost oldSlideTask = owner.slideTask;
            if (oldSlideTask != null) {
               oldSlideTask.cancel();
            }

            long delivery = owner.token;
            boolean[] uncoveredDeliveryFlag = new boolean[]{false};
            IslandContext slideHost = owner.scene;
            GateCondition uncovered = new GateCondition(owner, delivery, 0);
            TaskCompletionCallback slideFailed = new TaskCompletionCallback(owner, 5, uncoveredDeliveryFlag);
            MusicIslandController player = slideHost.musicSession;
            MusicIslandController.ensureMainThread();
            BindingHost slideInTask = new BindingHost(player, null, uncovered, new ErrorDispatcher(slideFailed, 29), true);
            slideInTask.start();
            slideInTask.chain(new DeferredMusicAction(12, slideInTask, player), new MusicStateConsumer(3, slideInTask, player));
            if (!uncoveredDeliveryFlag[0] && owner.isActive() && delivery == owner.token) {
               owner.slideTask = slideInTask;
               return;
            }

            return;
         }
         case 8: {
            MusicScene owner = this.musicScene;
            MusicScene.checkMainThread();
            IslandContext host = owner.scene;
            host.acquireWakeLock(false);
            host.launchMusicApp();
            // Only one redirect tick is kept pending: the old one is removed before a new
            // DispatchTask3 carrying the current token is posted 500 ms ahead.
            if (owner.pendingTick != null) {
               owner.handler.removeCallbacks(owner.pendingTick);
            }

            long reconnectedOwnerToken = owner.token;
            // postDelayed returns false when the handler's looper is exiting, and that case is
            // turned into an IllegalStateException rather than losing the redirect silently.
            if (!owner.handler.postDelayed(owner.pendingTick = new DispatchTask3(2, reconnectedOwnerToken, owner), 500L)) {
               throw new IllegalStateException("Original Music redirect post rejected");
            }

            return;
         }
         // Kinds outside 0 to 8 do nothing.
         default:
            return;
      }
   }
}
