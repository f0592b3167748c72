/*
 * Applies a new size to the notch's collapsed layout and icon when an orientation flag arrives,
 * or, for kind 3, builds a flash light animation from an integer size. Kinds 0, 1, 2 and the
 * default share one resizing body and differ only in the owner type cast and the method used to
 * post onEnd 200 ms later. The resizing body reads the island size from the owner's
 * ArtworkMotionController, writes layout params for the collapsed layout and the icon, and resets
 * the orientation state to 0. For kind 3 the built animation is kept in the controller's
 * pendingCallbacks, or cancelled at once if the controller is no longer current.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import java.util.function.Consumer;

public final class BoundsUpdateConsumer implements Consumer {
   // Selects which controller this consumer resizes; 3 starts the flash light animation.
   public final int kind;
   /**
    * Cast in accept by kind: BluetoothMotionController for 0, TransitionSession for 1,
    * NotchTransitionController for 2 and 3, IslandTransitionSession for any other value.
    */
   public final Cancelable owner;
   /**
    * Holds the delayed Runnable for the resizing kinds and the flash light RelativeLayout for kind
    * 3.
    */
   public final Object target;
   /**
    * For resizing, this is the collapsed layout's cross-axis size and one side of the icon; for
    * kind 3 it is passed to the animation builder.
    */
   public final int primarySize;
   /**
    * For resizing, this is the icon's size along the layout's main axis; for kind 3 it is passed
    * to the builder after firstRun.
    */
   public final int secondarySize;

   /**
    * onEnd is stored as target and later cast by kind: BluetoothMotionRunnable for 0,
    * TransitionSessionRunnable for 1, TransitionRunnable for 2, the IslandTransitionSession's
    * runnable for any other value except 3.
    */
   public BoundsUpdateConsumer(Cancelable owner, int primarySize, int secondarySize, Runnable onEnd, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.primarySize = primarySize;
      this.secondarySize = secondarySize;
      this.target = onEnd;
   }

   /**
    * Fixes kind to 3, so accept expects an Integer and takes the flash light branch.
    */
   public BoundsUpdateConsumer(NotchTransitionController owner, RelativeLayout layout, int primarySize, int secondarySize) {
      this.kind = 3;
      this.owner = owner;
      this.target = layout;
      this.primarySize = primarySize;
      this.secondarySize = secondarySize;
   }

   @Override
   public final void accept(Object value) {
      switch (this.kind) {
         case 0: {
            // Resizing kinds expect a Boolean; true lays the island out horizontally.
            Boolean horizontal = (Boolean) value;
            BluetoothMotionController controller = (BluetoothMotionController) this.owner;
            ArtworkMotionController host = controller.host;
            IslandAnimationController animation = (IslandAnimationController) host.targets;
            IslandContext context = (IslandContext) host.viewRequests;
            int size = animation.getIslandSize(context.service);
            IslandAnimationController current = (IslandAnimationController) host.targets;
            // While auto-expanding and paused the island is widened to at least the minimum width,
            // for example size 120 with minimum 150 gives 150.
            if (current.host.shouldAutoExpand() && current.isPaused()) {
               size = Math.max(size, current.host.computeMinWidth());
            }
            int padding = context.service.getResources().getDimensionPixelSize(R.dimen._4sdp);
            NotchViews views = context.views;
            ViewGroup.LayoutParams layoutParams = views.realCollapsedLayout.getLayoutParams();
            boolean isHorizontal = horizontal;
            int primary = this.primarySize;
            // Example with horizontal true, size 150, primary 40 and padding 8: width 158 and
            // height 48; with false the two swap to 48 and 158.
            layoutParams.width = (isHorizontal ? size : primary) + padding;
            layoutParams.height = (horizontal.booleanValue() ? primary : size) + padding;
            views.realCollapsedLayout.setLayoutParams(layoutParams);
            View icon = views.realIcon;
            // Any running SizeAnimator or view Animation on the icon is stopped before its new
            // size is written.
            SizeAnimator animator = SizeAnimator.findFor(icon);
            if (animator != null) {
               animator.cancel(true);
            }
            if (icon.getAnimation() != null) {
               icon.getAnimation().cancel();
            }
            icon.clearAnimation();
            ViewGroup.LayoutParams iconParams = icon.getLayoutParams();
            boolean isHorizontalIcon = horizontal;
            int secondary = this.secondarySize;
            // Horizontal gives the icon width secondary and height primary; vertical swaps them.
            iconParams.width = isHorizontalIcon ? secondary : primary;
            iconParams.height = !horizontal.booleanValue() ? secondary : primary;
            icon.setLayoutParams(iconParams);
            // requestLayout makes the new params take effect in the next layout pass, and
            // invalidate asks for a redraw.
            icon.requestLayout();
            icon.invalidate();
            context.config.setOrientationState(0);
            // onEnd runs 200 ms after the resize, through the controller's own posting method.
            controller.postAction(null, 200L, (Runnable) this.target);
            return;
         }
         case 1: {
            // Same resizing steps as case 0; only the TransitionSession owner and its postTask
            // differ.
            Boolean horizontal = (Boolean) value;
            TransitionSession session = (TransitionSession) this.owner;
            ArtworkMotionController host = session.host;
            IslandAnimationController animation = (IslandAnimationController) host.targets;
            IslandContext context = (IslandContext) host.viewRequests;
            int size = animation.getIslandSize(context.service);
            IslandAnimationController current = (IslandAnimationController) host.targets;
            if (current.host.shouldAutoExpand() && current.isPaused()) {
               size = Math.max(size, current.host.computeMinWidth());
            }
            int padding = context.service.getResources().getDimensionPixelSize(R.dimen._4sdp);
            NotchViews views = context.views;
            ViewGroup.LayoutParams layoutParams = views.realCollapsedLayout.getLayoutParams();
            boolean isHorizontal = horizontal;
            int primary = this.primarySize;
            layoutParams.width = (isHorizontal ? size : primary) + padding;
            layoutParams.height = (horizontal.booleanValue() ? primary : size) + padding;
            views.realCollapsedLayout.setLayoutParams(layoutParams);
            View icon = views.realIcon;
            SizeAnimator animator = SizeAnimator.findFor(icon);
            if (animator != null) {
               animator.cancel(true);
            }
            if (icon.getAnimation() != null) {
               icon.getAnimation().cancel();
            }
            icon.clearAnimation();
            ViewGroup.LayoutParams iconParams = icon.getLayoutParams();
            boolean isHorizontalIcon = horizontal;
            int secondary = this.secondarySize;
            iconParams.width = isHorizontalIcon ? secondary : primary;
            iconParams.height = !horizontal.booleanValue() ? secondary : primary;
            icon.setLayoutParams(iconParams);
            icon.requestLayout();
            icon.invalidate();
            context.config.setOrientationState(0);
            // onEnd is posted through the session with the same 200 ms delay.
            session.postTask(null, 200L, (Runnable) this.target);
            return;
         }
         case 2: {
            // Same resizing steps as case 0, with a NotchTransitionController owner whose context
            // supplies the host.
            Boolean horizontal = (Boolean) value;
            NotchTransitionController controller = (NotchTransitionController) this.owner;
            ArtworkMotionController host = controller.context;
            IslandAnimationController animation = (IslandAnimationController) host.targets;
            IslandContext context = (IslandContext) host.viewRequests;
            int size = animation.getIslandSize(context.service);
            IslandAnimationController current = (IslandAnimationController) host.targets;
            if (current.host.shouldAutoExpand() && current.isPaused()) {
               size = Math.max(size, current.host.computeMinWidth());
            }
            int padding = context.service.getResources().getDimensionPixelSize(R.dimen._4sdp);
            NotchViews views = context.views;
            ViewGroup.LayoutParams layoutParams = views.realCollapsedLayout.getLayoutParams();
            boolean isHorizontal = horizontal;
            int primary = this.primarySize;
            layoutParams.width = (isHorizontal ? size : primary) + padding;
            layoutParams.height = (horizontal.booleanValue() ? primary : size) + padding;
            views.realCollapsedLayout.setLayoutParams(layoutParams);
            View icon = views.realIcon;
            SizeAnimator animator = SizeAnimator.findFor(icon);
            if (animator != null) {
               animator.cancel(true);
            }
            if (icon.getAnimation() != null) {
               icon.getAnimation().cancel();
            }
            icon.clearAnimation();
            ViewGroup.LayoutParams iconParams = icon.getLayoutParams();
            boolean isHorizontalIcon = horizontal;
            int secondary = this.secondarySize;
            iconParams.width = isHorizontalIcon ? secondary : primary;
            iconParams.height = !horizontal.booleanValue() ? secondary : primary;
            icon.setLayoutParams(iconParams);
            icon.requestLayout();
            icon.invalidate();
            context.config.setOrientationState(0);
            // Here target must be a TransitionRunnable, not just any Runnable, or the cast fails.
            controller.postDelayedTask(null, 200L, (TransitionRunnable) this.target);
            return;
         }
         case 3: {
            Integer sizeValue = (Integer) value;
            NotchTransitionController controller = (NotchTransitionController) this.owner;
            // The finishing runnable is wrapped in a CallbackDispatcher2 that the builder receives
            // as its callback.
            TransitionRunnable finish = new TransitionRunnable(controller, 3);
            CallbackDispatcher2 callback = new CallbackDispatcher2(controller, 3, finish);
            ArtworkMotionController host = controller.context;
            AnimationBuilder builder = (AnimationBuilder) host.resources;
            AccessibilityService service = ((IslandContext) host.viewRequests).service;
            FlexibleRelativeLayout islandLayout = controller.notchLayout;
            MotionLayout motionLayout = controller.motionLayout;
            // The same size is passed as both start and end size.
            int startSize = sizeValue;
            int endSize = sizeValue;
            boolean firstRun = controller.useMotion;
            // Direction is 1 when expanding and 2 when collapsing.
            int direction = firstRun ? 1 : 2;
            // The builder is told whether the flexible notch is active.
            boolean animationEnabled = ((IslandAnimationController) host.targets).isFlexibleNotch();
            NotificationLoad load = builder.build(service, islandLayout, null, motionLayout, (RelativeLayout) this.target, R.id.layoutFlash_dnb, R.id.bgFlashLight, 0,
                  this.primarySize, 0, R.dimen._175sdp, startSize, endSize, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                  firstRun, this.secondarySize, direction, null, animationEnabled, callback);
            // A controller that is no longer current gets no pending load; the animation is
            // cancelled straight away.
            if (controller.isCurrent()) {
               controller.pendingCallbacks.add(load);
            } else {
               load.cancel();
            }
            return;
         }
         // Any kind other than 0 to 3 takes this path, with an IslandTransitionSession as owner.
         default: {
            // Same resizing steps as case 0 for an IslandTransitionSession owner; the delayed task
            // goes through postGuarded.
            Boolean horizontal = (Boolean) value;
            IslandTransitionSession controller = (IslandTransitionSession) this.owner;
            ArtworkMotionController host = controller.host;
            IslandAnimationController animation = (IslandAnimationController) host.targets;
            IslandContext context = (IslandContext) host.viewRequests;
            int size = animation.getIslandSize(context.service);
            IslandAnimationController current = (IslandAnimationController) host.targets;
            if (current.host.shouldAutoExpand() && current.isPaused()) {
               size = Math.max(size, current.host.computeMinWidth());
            }
            int padding = context.service.getResources().getDimensionPixelSize(R.dimen._4sdp);
            NotchViews views = context.views;
            ViewGroup.LayoutParams layoutParams = views.realCollapsedLayout.getLayoutParams();
            boolean isHorizontal = horizontal;
            int primary = this.primarySize;
            layoutParams.width = (isHorizontal ? size : primary) + padding;
            layoutParams.height = (horizontal.booleanValue() ? primary : size) + padding;
            views.realCollapsedLayout.setLayoutParams(layoutParams);
            View icon = views.realIcon;
            SizeAnimator animator = SizeAnimator.findFor(icon);
            if (animator != null) {
               animator.cancel(true);
            }
            if (icon.getAnimation() != null) {
               icon.getAnimation().cancel();
            }
            icon.clearAnimation();
            ViewGroup.LayoutParams iconParams = icon.getLayoutParams();
            boolean isHorizontalIcon = horizontal;
            int secondary = this.secondarySize;
            iconParams.width = isHorizontalIcon ? secondary : primary;
            iconParams.height = !horizontal.booleanValue() ? secondary : primary;
            icon.setLayoutParams(iconParams);
            icon.requestLayout();
            icon.invalidate();
            context.config.setOrientationState(0);
            controller.postGuarded(null, 200L, (Runnable) this.target);
            return;
         }
      }
   }
}
