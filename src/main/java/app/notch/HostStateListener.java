/*
 * Turns two callbacks into settings shortcuts for the picker's activity. stop opens the app
 * details settings and notifyChanged opens the power-saving settings, each only while the picker
 * isAlive.
 */
package app.notch;

public final class HostStateListener implements Notifier, StopListener {
   public final FpsPicker gate;

   public HostStateListener(FpsPicker picker) {
      this.gate = picker;
   }

   @Override
   public void stop() {
      FpsPicker picker = this.gate;
      if (picker.isAlive()) {
         CallLabels.openAppDetailsSettingsNewTask(picker.activity);
      }

   }

   @Override
   public void notifyChanged() {
      FpsPicker picker = this.gate;
      if (picker.isAlive()) {
         CallLabels.openPowerSavingSettings(picker.activity);
      }

   }
}
