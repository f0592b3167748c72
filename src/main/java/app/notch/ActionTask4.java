/*
 * Runs one step of the music island's notch handling on the BindingHost scheduler, picked by
 * opcode. Most steps hand work to the scheduler through chain, submit or post, passing consumers
 * bound to the same scheduler and controller. Some steps build further ActionTask4 instances to
 * continue the sequence: opcode 8 is handed to a consumer in step 0, and opcode 9 is posted from
 * step 7. Steps that end a flow call scheduler.complete with true. Shared state comes from
 * controller.host and includes the MUSIC small-slot visibility record, the notch config, the lock
 * gate, the transition, and NativeScene's static label and active flag.
 */
package app.notch;

import android.service.notification.NotificationListenerService;
import android.view.View;

import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.util.Objects;

public final class ActionTask4 implements Runnable {
   /**
    * Selects the branch in run. Values 0 to 11 each have their own case, and any other value falls
    * to the default chain.
    */
   public final int opcode;
   public final MusicIslandController controller;
   public final BindingHost scheduler;

   public ActionTask4(int opcode, BindingHost scheduler, MusicIslandController controller) {
      this.opcode = opcode;
      this.controller = controller;
      this.scheduler = scheduler;
   }

   @Override
   public final void run() {
      MusicIslandController controller;
      BindingHost scheduler;
      switch(this.opcode) {
      case 0:
         controller = this.controller;
         controller.getClass();
         scheduler = this.scheduler;
         // Chains deferred action 5 and hands the consumer a fresh opcode-8 task built on the same
         // scheduler and controller.
         scheduler.chain(new DeferredMusicAction(5, scheduler, controller), new CallStateConsumer(controller, scheduler, new ActionTask4(8, scheduler, controller), 0));
         return;
      case 1:
         controller = this.controller;
         controller.getClass();
         scheduler = this.scheduler;
         scheduler.submit(new MediaSessionSupplier(controller, 4), new MusicStateConsumer(0, scheduler, controller));
         return;
      case 2:
         // The host is notified first, and only then is the scheduler completed with true and no
         // error.
         this.controller.host.onMainReturn();
         scheduler = this.scheduler;
         scheduler.complete(Boolean.TRUE, (Throwable)null);
         return;
      case 3: {
         controller = this.controller;
         scheduler = this.scheduler;
         long now;
         // Only the clock read happens under the touchOwner lock; the comparison below uses that
         // value outside it.
         synchronized (controller.host.touchOwner) {
            now = System.currentTimeMillis();
         }
         // Within 600 ms of MediaSessionTracker.lastEventTime the work is posted as a
         // ScheduledTaskRunnable; at 600 ms or later it goes straight to showWhenIdle. For
         // example, a gap of 450 takes the posted path and a gap of 600 does not.
         if (now - MediaSessionTracker.lastEventTime < 600L) {
            HostResultRunnable onDone = new HostResultRunnable(scheduler, 0);
            scheduler.post(new ScheduledTaskRunnable(controller, scheduler, onDone, 0));
            return;
         }

         controller.showWhenIdle(scheduler, false, new HostResultRunnable(scheduler, 1));
         return;
      }
      case 4: {
         controller = this.controller;
         scheduler = this.scheduler;
         ViewVisibilityOwner state = controller.host.state;
         NotchLayoutType layoutType = NotchLayoutType.MUSIC;
         // A non-zero visibility (anything but View.VISIBLE) means the music slot is already
         // hidden, so the step just completes.
         if (state.smallSlot(layoutType).visibility != 0) {
            scheduler.complete(Boolean.TRUE, (Throwable)null);
            return;
         }

         View musicView = state.smallSlot(layoutType).view;
         if (musicView != null) {
            musicView.setVisibility(View.GONE);
         }

         // The stored slot visibility becomes 8 (View.GONE) even when the slot has no view,
         // keeping the record in line with the view hidden above.
         state.setSmallVisibility(layoutType, 8);
         NativeWindowOwner config = controller.host.config;
         Objects.requireNonNull(config);
         // The hidden view is handed to the consumer of the config action; config was null-checked
         // just before.
         scheduler.submit(new MultiActionAdapter(config, 3), new DispatchConsumer(controller, musicView, scheduler, 19));
         return;
      }
      case 5: {
         controller = this.controller;
         scheduler = this.scheduler;
         controller.host.getClass();
         // The notification keyed by the current label is cancelled only when a label exists and
         // the listener service instance is present.
         String label = NativeScene.currentLabel;
         if (label != null) {
            try {
               NotificationListenerService listener = FloatingNotifService.instance;
               if (listener != null) {
                  listener.cancelNotification(label);
               }
            } catch (Exception ignored) {
               // a failed cancellation is ignored
            }
         }

         controller.host.getClass();
         // The active flag is cleared after the cancel attempt whatever its outcome, before
         // deferred action 14 is chained.
         NativeScene.active = false;
         scheduler.chain(new DeferredMusicAction(14, scheduler, controller), true, true, new MusicStateConsumer(4, scheduler, controller));
         return;
      }
      case 6:
         controller = this.controller;
         scheduler = this.scheduler;
         controller.getClass();
         // Target 6 is shown only when the scheduler is valid, the host did not show the MUSIC
         // page itself, notchState is positive and the lock gate refuses expansion. Because of
         // short-circuiting, tryShowPage is never called for an invalid scheduler.
         if (scheduler.isValid() && !controller.host.tryShowPage(ProviderKind.MUSIC) && controller.host.config.notchState > 0 && !controller.host.lockGate.canExpandNotch()) {
            controller.host.transition.showTarget(controller.host.service, 6, (View)null, false, null);
         }

         return;
      case 7:
         controller = this.controller;
         scheduler = this.scheduler;
         controller.getClass();
         // A scheduler without a bound source is an error; otherwise the work continues as opcode
         // 9, posted to the same scheduler.
         if (scheduler.source == null) {
            throw new InvalidStateException("Actual e5$t Input UNBOUND");
         }

         scheduler.post(new ActionTask4(9, scheduler, controller));
         return;
      case 8: {
         NotchPresentGate presenter = this.controller.host.transportOwner;
         Objects.requireNonNull(presenter);
         ReturnValueTask task = new ReturnValueTask(presenter);
         scheduler = this.scheduler;
         scheduler.chain(task, true, true, new FlagSetter(scheduler, 4));
         return;
      }
      case 9:
         controller = this.controller;
         controller.getClass();
         scheduler = this.scheduler;
         scheduler.submit(new MediaSessionSupplier(controller, 9), new MusicStateConsumer(6, scheduler, controller));
         return;
      case 10: {
         controller = this.controller;
         scheduler = this.scheduler;
         boolean modeAllowed = controller.host.config.isModeAllowed(false);
         boolean notchReady = controller.host.config.isNotchReady();
         // Both config checks run before the test, so both calls happen even when the first one
         // fails.
         if (modeAllowed && notchReady) {
            ViewVisibilityOwner state = controller.host.state;
            NotchLayoutType layoutType = NotchLayoutType.MUSIC;
            // Only a hidden music slot is shown; a slot that is already visible falls through to
            // complete(true).
            if (state.smallSlot(layoutType).visibility != 0) {
               FlexibleRelativeLayout musicView = (FlexibleRelativeLayout)state.smallSlot(layoutType).view;
               if (musicView != null) {
                  controller.host.applyFlexibleLayout(musicView);
               }

               state.setSmallVisibility(layoutType, 0);
               // Unrestricted hosts with the feature off animate through the transition, using
               // target 2 when auto-expand is on and 1 otherwise. Otherwise the view is made
               // opaque and visible at once, and the small scroller moves to page 3 while
               // notifications are active or page 1 if not.
               if (!controller.host.restricted && !controller.host.lockGate.isFeatureActive(false)) {
                  controller.host.transition.showTarget(controller.host.service, controller.host.config.shouldAutoExpand() ? 2 : 1, musicView, false, null);
               } else {
                  if (musicView != null) {
                     musicView.setAlpha(1.0F);
                     musicView.setVisibility(View.VISIBLE);
                  }

                  controller.host.views.smallScroller.applyPageChange(controller.host.notifOwner.isActive() ? 3 : 1, musicView, null, false);
               }

               NativeScene host = controller.host;
               MusicRequest request = new MusicRequest(scheduler, 1);
               FlagSetter onLaunched = new FlagSetter(scheduler, 7);
               // Starts the music launch request with an opcode-7 flag setter, then separately
               // submits the media session supplier; this branch does not complete the scheduler
               // itself.
               host.submit(request, new MusicLaunchSupplier(host, request, onLaunched));
               scheduler.submit(new MediaSessionSupplier(controller, 8), new MusicStateConsumer(5, scheduler, controller));
               return;
            }
         }

         // Reached when the mode or readiness check fails, or when the music slot is already
         // visible.
         scheduler.complete(true, (Throwable)null);
         return;
      }
      case 11:
         controller = this.controller;
         controller.getClass();
         scheduler = this.scheduler;
         scheduler.chain(new DeferredMusicAction(18, scheduler, controller), true, true, new FlagSetter(scheduler, 6));
         return;
      // Any opcode outside 0 to 11 chains deferred action 1 with flag setter 0.
      default:
         controller = this.controller;
         controller.getClass();
         scheduler = this.scheduler;
         scheduler.chain(new DeferredMusicAction(1, scheduler, controller), true, true, new FlagSetter(scheduler, 0));
      }
   }
}
