/*
 * Runnable for a LockscreenSettingsHolder: mode 0 stores false under key_hide_in_lockscreen and
 * then refreshes, and any other mode only refreshes.
 */
package app.notch;

import android.content.SharedPreferences;

public final class HideLockscreenTask implements Runnable {
   public final int mode;
   public final LockscreenSettingsHolder owner;

   public HideLockscreenTask(LockscreenSettingsHolder owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public void run() {
      LockscreenSettingsHolder owner = this.owner;
      switch(this.mode) {
         case 0:
            ((SharedPreferences)owner.prefs).edit().putBoolean("key_hide_in_lockscreen", false).apply();
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so this refresh already reads false.
            owner.refresh();
            break;
         default:
            owner.refresh();
      }
   }
}
