/*
 * Runs one of two reveal steps on a notch panel, unless the panel is closed. Mode 0 fades it to
 * full alpha over 550 ms. Any other mode, when the keyguard state is nonzero and the notch should
 * show, makes the empty collapsed layout opaque and visible and resets that state to 0.
 */
package app.notch;

import android.view.View;

public final class RevealTask implements Runnable {
   public final int mode;
   public final NotchResizer panel;

   public RevealTask(NotchResizer panel, int mode) {
      this.mode = mode;
      this.panel = panel;
   }

   @Override
   public final void run() {
      NotchResizer panel;
      switch(this.mode) {
      case 0:
         panel = this.panel;
         if(!panel.closed) {
            panel.animateAlpha(1.0F, 550L, new CallbackDispatcher(panel, 25));
         }
         break;
      default:
         panel = this.panel;
         if(!panel.closed) {
            NativeWindowOwner state = panel.state;
            if(state.keyguardState != 0 && state.shouldShowNotch()) {
               NotchViews views = panel.viewTree;
               views.emptyCollapsedLayout.setAlpha(1.0F);
               state.setKeyguardState(0);
               views.emptyCollapsedLayout.setVisibility(View.VISIBLE);
            }
         }
      }

   }
}
