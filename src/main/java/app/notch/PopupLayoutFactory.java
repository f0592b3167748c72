/*
 * Creates the island popup animation on demand. create reads the service, the expanded and
 * collapsed layouts, the current page view and the default content and background ids from the
 * presentation's host. It passes them with this factory's mode and index to
 * AnimationBuilder.createAnimation and returns that call's Cancelable.
 */
package app.notch;

import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.R;

public final class PopupLayoutFactory implements ActionFactory2 {
   public final IslandPresentation holder;
   public final int mode;
   public final Integer index;

   public PopupLayoutFactory(IslandPresentation holder, int mode, Integer index) {
      this.holder = holder;
      this.mode = mode;
      this.index = index;
   }

   @Override
   public final Cancelable create(TaskCompletionCallback callback) {
      // Each host field is cast to a fixed type, so a host holding another type throws
      // ClassCastException here.
      CornerRadiusController transition = this.holder.host;
      AnimationBuilder builder = (AnimationBuilder)transition.notchFlexBtn;
      MyAccesibilityService ctx = ((NativeWindowOwner)transition.host).service;
      RelativeLayout expanded = (RelativeLayout)transition.imgFlex;
      MotionLayout collapsed = (MotionLayout)transition.dismissTask;
      // The native view comes from the page states' current entry at call time, not at
      // construction.
      RelativeLayout nativeView = IslandAnimationController.asRelativeLayout(((IslandAnimationController)transition.notchFixedBtn).pageStates.current());
      Defaults defaults = (Defaults)transition.slider;
      int width = defaults.contentId;
      Integer index = this.index;
      // The target id is R.id.back2SmallRoundNotif; the other numeric and object arguments are
      // zero or null, and the callback is handed through unchanged.
      return builder.createAnimation(
         ctx,
         expanded,
         collapsed,
         nativeView,
         width,
         defaults.backgroundId,
         0,
         R.id.back2SmallRoundNotif,
         this.mode,
         0,
         0,
         0,
         0,
         null,
         null,
         0,
         index,
         callback
      );
   }
}
