/*
 * Runs one of several UI actions on the given activity, chosen by the integer action passed to the
 * constructor. The actions are: recreating the activity, with a reflective relaunch path on older
 * API levels; starting or completing account logout; showing entitlement toasts; popping a page;
 * opening the weather, music or call screens; releasing a cached permission dialog; selecting the
 * first nav tab; and toggling the summon sound preference. Each run() reads the two final fields,
 * performs one branch and returns.
 */
package app.notch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.TextView;
import android.widget.Toast;

import com.zentenix.notchscreenview.activity.CallActivity;
import com.zentenix.notchscreenview.activity.MusicActivity;
import com.zentenix.notchscreenview.activity.WeatherActivity;

public final class ActivityActionRunnable implements Runnable {
  public final Activity activity;
  public final int action;

  public ActivityActionRunnable(Activity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public void run() {
    Activity activity = this.activity;
    switch (action) {
      case 0:
        if (activity.isFinishing()) return;
        // From API 28 (P) up, the framework recreate() is used directly. The reflective path below
        // only runs on lower levels.
        int api = Build.VERSION.SDK_INT;
        if (api >= Build.VERSION_CODES.P) {
          activity.recreate();
          return;
        }
        // afterStop is true only on API 26 and 27, where the relaunch method is invoked
        // reflectively on the thread object instead of calling recreate().
        boolean afterStop = api == Build.VERSION_CODES.O || api == Build.VERSION_CODES.O_MR1;
        // Falls back to a plain recreate in two cases: on API 26/27 when the relaunch method was
        // not resolved, or on any level when neither performStopActivity variant was resolved.
        if (afterStop
            && RecreateReflection.relaunchMethod == null
            || (RecreateHelper.performStopActivity3Params == null
                && RecreateHelper.performStopActivity2Params == null)) {
          activity.recreate();
          return;
        }
        Object token = null;
        Object thread = null;
        Application application = null;
        RecreationCallbacks callbacks = null;
        try {
          // The token and thread are read reflectively. A null token skips the thread read, and a
          // null thread leaves callbacks null, so the plain recreate at the end runs.
          token = RecreateReflection.tokenField.get(activity);
          if (token != null) {
            thread = RecreateReflection.mainThreadField.get(activity);
          }
          if (thread != null) {
            application = activity.getApplication();
            // The callbacks are registered, and a mode-1 TaskRunnable4 carrying the token is
            // posted to the main handler, before the relaunch. Any throwable here clears callbacks
            // and forces the fallback.
            callbacks = new RecreationCallbacks(activity);
            application.registerActivityLifecycleCallbacks(callbacks);
            RecreateReflection.mainHandler.post(new TaskRunnable4(callbacks, token, false, 1));
          }
        } catch (Throwable ignored) {
          callbacks = null;
        }
        if (callbacks != null) {
          try {
            try {
              if (afterStop) {
                RecreateReflection.relaunchMethod.invoke(
                    thread, token, null, null, 0, false, null, null, false, false);
              } else {
                activity.recreate();
              }
            } finally {
              // The finally posts a mode-2 TaskRunnable4 with the same application and callbacks
              // whether or not the relaunch threw.
              RecreateReflection.mainHandler.post(new TaskRunnable4(application, callbacks, false, 2));
            }
            // Returns only after a relaunch that did not throw. A throwable is swallowed and
            // control drops to the plain recreate below.
            return;
          } catch (Throwable ignored) {
            // Falls back to a plain recreate below.
          }
        }
        activity.recreate();
        return;
      case 1:
        // Logout sets the status view's text on the calling thread, then does the work on a named
        // background thread through DeferredAction2 mode 1.
        if (!Membership.isActivityAlive(activity)) return;
        Context accountContext = activity.getApplicationContext();
        TextView accountView =
            (TextView)
                activity.findViewById(
                    activity
                        .getResources()
                        .getIdentifier("cookAccountStatus", "id", activity.getPackageName()));
        // The view is looked up by resource name. A missing id or view gives null, and the text
        // update is skipped.
        if (accountView != null) accountView.setText("正在退出登录");
        new Thread(
                new DeferredAction2(accountContext, 1, activity),
                "cook-account-logout")
            .start();
        return;
      case 2:
        if (!Membership.isActivityAlive(activity)) return;
        Toast.makeText(activity, "已退出登录，可以用其他微信重新登录", Toast.LENGTH_LONG).show();
        Membership.refreshAccountStatus(activity);
        return;
      case 3:
        if (!activity.isFinishing() && !activity.isDestroyed())
          Toast.makeText(activity, "Duo 权益凭证已同步，请重新开启", Toast.LENGTH_SHORT).show();
        return;
      case 4:
        PageManager.popPage(activity);
        return;
      case 5:
        activity.startActivity(new Intent(activity, WeatherActivity.class));
        return;
      case 6:
        activity.startActivity(new Intent(activity, MusicActivity.class));
        return;
      case 7:
        activity.startActivity(new Intent(activity, CallActivity.class));
        return;
      case 8:
        // The cache entry keyed by this activity is removed before release, so a second run finds
        // nothing and does nothing.
        PermissionDialogs2 dialog = (PermissionDialogs2) PermissionDialogs.dialogCache.remove(activity);
        if (dialog != null) dialog.release();
        return;
      case 9:
        NavBarHelper.selectTab(activity, 0);
        return;
      case 10:
        // The stored flag is negated and written with commit(), which is synchronous, so the new
        // value is saved before the sound pool is built or released.
        boolean enabled = SummonSoundPlayer.isSoundEnabled(activity);
        boolean next = !enabled;
        if (activity == null) return;
        activity.getApplicationContext()
            .getSharedPreferences("cook_siri_ai", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("summon_sound_enabled", next)
            .commit();
        if (next) {
          SummonSoundPlayer.ensureSoundPool(activity);
        } else {
          SummonSoundPlayer.releaseSound();
        }
        return;
      default:
        if (!activity.isFinishing() && !activity.isDestroyed())
          Toast.makeText(activity, "三超级岛权益凭证已同步，请重新开启", Toast.LENGTH_SHORT).show();
    }
  }
}
