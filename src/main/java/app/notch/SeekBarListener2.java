/*
 * Seek bar listener for an AlertPanel. Kind 0 passes progress to setMaxPercent and any other kind
 * passes it to setMaxCount, but only for changes the user makes, so progress set from code is
 * never written back. The start and stop tracking callbacks route to private methods with empty
 * bodies, so touches themselves have no effect for either kind.
 */
package app.notch;

import android.widget.SeekBar;

public final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
   public final int kind;
   public final AlertPanel owner;

   public SeekBarListener2(AlertPanel owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      switch(this.kind) {
      case 0:
         if (fromUser) {
            this.owner.setMaxPercent(progress);
         }
         break;
      default:
         if (fromUser) {
            this.owner.setMaxCount(progress);
         }
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
      switch(this.kind) {
      case 0:
         this.onTrackStart(seekBar);
         break;
      default:
         this.onTrackIdle(seekBar);
      }

   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
      switch(this.kind) {
      case 0:
         this.onTrackStop(seekBar);
         break;
      default:
         this.onTrackChange(seekBar);
      }

   }

   private void onTrackStart(SeekBar seekBar) {
   }

   private void onTrackStop(SeekBar seekBar) {
   }

   private void onTrackIdle(SeekBar seekBar) {
   }

   private void onTrackChange(SeekBar seekBar) {
   }
}
