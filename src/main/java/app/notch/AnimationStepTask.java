/*
 * Runs one step of setting up or showing a clock page on a ClockPageController, chosen by kind.
 * Kind 0 only subscribes the MainThreadSubscriber. Kind 1 hides the expanded clock layout and
 * starts a new countdown page task. Any other kind inflates the page views once, builds the
 * countdown and overlay controllers on them, and then subscribes. All steps work through fields of
 * the shared page object, which the build step fills in.
 */
package app.notch;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import java.util.Objects;

public final class AnimationStepTask implements Runnable {
   public final int kind;
   public final MainThreadSubscriber subscriber;
   public final ClockPageController page;

   public AnimationStepTask(ClockPageController page, MainThreadSubscriber subscriber, int kind) {
      this.kind = kind;
      this.page = page;
      this.subscriber = subscriber;
   }

   public AnimationStepTask(MainThreadSubscriber subscriber, ClockPageController page) {
      this.kind = 0;
      this.subscriber = subscriber;
      this.page = page;
   }

   @Override
   public final void run() {
      // The two-argument constructor always yields kind 0, while the three-argument one passes its
      // kind through. Every value other than 0 or 1 takes the default build branch.
      switch (kind) {
         case 0: {
            MainThreadSubscriber caller = this.subscriber;
            ClockPageController owner = this.page;
            caller.subscribeActual(new ResultProvider2(owner, caller, 0), new ErrorCallback3(caller, 2));
            return;
         }
         case 1: {
            ClockPageController owner = this.page;
            // Visibility 8 is View.GONE, so the page is hidden before the countdown produces the
            // new page task. This step dereferences owner.countdown, which the build branch
            // assigns.
            owner.host.state.setExpandedVisibility(owner.pageKind.layoutType, 8);
            owner.currentTask = owner.countdown
                  .newPageFor(false, new ErrorRelayCallback(owner, this.subscriber, 0));
            owner.currentTask.runSafely(new DelayedPanelTask(owner, 2));
            return;
         }
         default: {
            ClockPageController owner = this.page;
            // An existing pageRoot means the page was already built, so the subscriber gets
            // onError(null) and nothing is inflated a second time.
            if (owner.pageRoot != null) {
               this.subscriber.onError(null);
               return;
            }

            IslandContext host = owner.host;
            View inflated = LayoutInflater.from(host.views.bigLayout.getContext())
               .inflate(owner.pageKind.layoutRes, host.views.expandedContainer, false);
            // The inflated root must be a RelativeLayout carrying the page kind's layoutId;
            // otherwise the branch throws IllegalStateException before any field is set. Each
            // requireNonNull below throws if a child view id is missing.
            if (inflated instanceof RelativeLayout && inflated.getId() == owner.pageKind.layoutId) {
               owner.pageRoot = (RelativeLayout)inflated;
               owner.motionLayout = (MotionLayout)Objects.requireNonNull(
                  owner.pageRoot.findViewById(owner.pageKind.motionLayoutId)
               );
               owner.secondaryView = (View)Objects.requireNonNull(
                  owner.pageRoot.findViewById(owner.pageKind.visibleLayoutId)
               );
               owner.touchView = (View)Objects.requireNonNull(owner.pageRoot.findViewById(owner.pageKind.backgroundId));
               host.views.addExpandedPage(owner.pageRoot);
               host.state.bindExpandedView(owner.pageKind.layoutType, owner.pageRoot);
               host.state.setExpandedVisibility(owner.pageKind.layoutType, 8);
               owner.pageRoot.setVisibility(View.GONE);
               // The countdown is built only after pageRoot, motionLayout and secondaryView are
               // assigned, because bindExpandedViews on the next lines is handed those views.
               owner.countdown = new CornerRadiusController(
                  host.config, (NativeScene) host, owner.clockService, owner.handler, owner.pageKind.defaults, owner
               );
               DimenSupplier resources = new DimenSupplier(1);
               owner.countdown.bindExpandedViews(owner.pageRoot, owner.secondaryView, owner.motionLayout, resources);
               owner.stopwatchTask = new NotchOverlayController((NativeScene) host, owner.pageRoot, owner.touchView, 0);
               MainThreadSubscriber caller = this.subscriber;
               caller.subscribeActual(new ResultProvider2(owner, caller, 2), new ConsumerCallback(owner, 1, caller));
            } else {
               throw new IllegalStateException("Actual source Clock layout root required");
            }
         }
      }
   }
}
