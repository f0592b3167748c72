/*
 * Resizes the island's collapsed background and icon views after the rotation result arrives.
 * `true` swaps which axis receives the island size. Every way out of `accept` ends with `onDone`.
 * Failures run it at once through `runWhenActive`, while success posts it after 200 ms, after the
 * offset is reset. A failure while sizing the background view is ignored, but failures reading the
 * session, finding the icon or applying its size take the early-exit path.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.telrevia.cook.R;

import java.util.Objects;
import java.util.function.Consumer;

public final class WindowResizer implements Consumer {
   public final NotificationDismissal owner;
   public final AccessibilityService service;
   public final int width;
   public final Runnable onDone;
   public final int size;

   public WindowResizer(NotificationDismissal owner, AccessibilityService service, int width, Runnable onDone, int size) {
      this.owner = owner;
      this.service = service;
      this.width = width;
      this.onDone = onDone;
      this.size = size;
   }

   @Override
   public final void accept(Object value) {
      Context context = this.service;
      int width = this.width;
      Runnable onDone = this.onDone;
      // A null value makes the unboxing at the `horizontal` assignment throw, which the
      // surrounding catch turns into an early `onDone`.
      Boolean rotated = (Boolean)value;
      NotificationDismissal owner = this.owner;
      NotificationDismissController host = owner.host;

      IslandAnimationController session;
      int displayTop;
      boolean landscape;
      try {
         session = (IslandAnimationController)host.ownerSession;
         displayTop = session.getIslandSize(context);
         landscape = session.geometry.isLandscapeRotation();
      } catch (Exception error) {
         owner.runWhenActive(onDone);
         return;
      }

      DataSourceHolder dismissState = (DataSourceHolder)host.dismissState;
      View contentView;
      ViewGroup.LayoutParams contentParams;
      boolean horizontal;
      try {
         // In a paused landscape session, the island size is raised to the layout's minimum size.
         if (landscape && session.isPaused() && displayTop < dismissState.layout.getMinimumSize()) {
            displayTop = dismissState.layout.getMinimumSize();
         }

         horizontal = rotated;
         try {
            View backgroundView = session.layouts.realCollapsedLayout;
            if (backgroundView != null) {
               ViewGroup.LayoutParams backgroundParams = backgroundView.getLayoutParams();
               int padding = context.getResources().getDimensionPixelSize(R.dimen._4sdp);
               // Example: island size 40, width 100, padding 8. Horizontal gives 48 wide by 108
               // high, and otherwise 108 wide by 48 high.
               backgroundParams.width = (horizontal ? displayTop : width) + padding;
               backgroundParams.height = (horizontal ? width : displayTop) + padding;
               backgroundView.setLayoutParams(backgroundParams);
            }
         } catch (Exception error) {
         }

         contentView = session.layouts.realIcon;
         // Without the icon view there is nothing to size, so the call ends early.
         if (contentView == null) {
            owner.runWhenActive(onDone);
            return;
         }

         // Running size animators and view animations are stopped before the new size is applied.
         SizeAnimator animator = SizeAnimator.findFor(contentView);
         if (animator != null) {
            animator.cancel(true);
         }

         Animation animation = contentView.getAnimation();
         if (animation != null) {
            animation.cancel();
         }

         contentView.clearAnimation();
         contentParams = contentView.getLayoutParams();
         Objects.requireNonNull(contentParams);
      } catch (Exception error) {
         owner.runWhenActive(onDone);
         return;
      }

      int size = this.size;
      try {
         // Horizontal gives the icon `size` by `width`, and otherwise `width` by `size`.
         contentParams.width = horizontal ? size : width;
         contentParams.height = !horizontal ? size : width;
         contentView.setLayoutParams(contentParams);
         contentView.requestLayout();
         contentView.invalidate();
         dismissState.layout.setOffset(0);
         // `onDone` runs 200 ms later, wrapped in a `TaskDispatcher`.
         owner.postDelayedTask(new TaskDispatcher(owner, 24, onDone), 200L);
         return;
      } catch (Exception error) {
      }

      // This is reached only when applying the icon size or posting the delayed task throws.
      owner.runWhenActive(onDone);
   }
}
