/*
 * Maps a click to a CornerRadiusController call by kind: 0 steps the radius by -1, 1 by +1, 2
 * turns fixed landscape notch on, and any other kind turns it off.
 */
package app.notch;

import android.view.View;

public final class ActionClickListener7 implements View.OnClickListener {
   public final int kind;
   public final CornerRadiusController owner;

   public ActionClickListener7(CornerRadiusController owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      int step;
      switch(this.kind) {
      case 0:
         step = -1;
         break;
      case 1:
         step = 1;
         break;
      case 2:
         this.owner.setFixedNotchLandscape(true);
         return;
      default:
         this.owner.setFixedNotchLandscape(false);
         return;
      }

      // Only kinds 0 and 1 reach this call, because the others return early.
      this.owner.adjustRadius(step);
   }
}
