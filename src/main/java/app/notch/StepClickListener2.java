package app.notch;

import android.view.View;

/**
 * Direction 0 steps the slider back by one. Every other value steps it forward by one.
 */
public final class StepClickListener2 implements View.OnClickListener {
   public final int direction;
   public final SliderBinding pager;

   public StepClickListener2(SliderBinding pager, int direction) {
      this.direction = direction;
      this.pager = pager;
   }

   @Override
   public final void onClick(View view) {
      switch (this.direction) {
         case 0:
            this.pager.onStepButtonClick(-1);
            break;
         default:
            this.pager.onStepButtonClick(1);
      }

   }
}
