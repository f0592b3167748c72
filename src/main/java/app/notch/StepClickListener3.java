/*
 * Click listener for a slider's step buttons. Mode 0 passes -step to nudgeValue and any other mode
 * passes step, so a step of 5 gives -5 and +5.
 */
package app.notch;

import android.view.View;

public final class StepClickListener3 implements View.OnClickListener {
   public final int mode;
   public final GeometrySliderController handler;
   public final int step;

   public StepClickListener3(GeometrySliderController controller, int delta, int mode) {
      this.mode = mode;
      handler = controller;
      step = delta;
   }

   @Override
   public final void onClick(View view) {
      switch (mode) {
         case 0: {
            GeometrySliderController controller = handler;
            // Negating Integer.MIN_VALUE overflows back to Integer.MIN_VALUE.
            int value = -step;
            controller.nudgeValue(value);
            break;
         }
         default:
            handler.nudgeValue(step);
      }
   }
}
