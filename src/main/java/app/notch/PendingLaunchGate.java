/*
 * Resumes a pending feature screen from PermissionActivity when asked for a boolean. Mode 0
 * handles the call screen, mode 1 the weather screen, and any other mode the music screen. Each
 * branch returns false unless its pending check passes and the activity is ready; otherwise it
 * starts the target activity, finishes the permission activity and returns true. Pending targets
 * and times are kept in the cook_feature_authorization_gate preferences file, and each launching
 * branch clears its pending state first.
 */
package app.notch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.zentenix.notchscreenview.activity.CallActivity;
import com.zentenix.notchscreenview.activity.MusicActivity;
import com.zentenix.notchscreenview.activity.PermissionActivity;
import com.zentenix.notchscreenview.activity.WeatherActivity;

import java.util.function.BooleanSupplier;

public final class PendingLaunchGate implements BooleanSupplier {
    public final int mode;
    public final PermissionActivity activity;

    public PendingLaunchGate(PermissionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean getAsBoolean() {
        PermissionActivity activity = this.activity;
        switch (mode) {
            case 0:
            int i = PermissionActivity.NO_RETURN_CODE;
            activity.getClass();
            if (!FeatureRoute.isCallPermissionReturn(activity)
                    || !FeatureRoute.isCallPending(activity)
                    || !ActivityPolicy.isActivityReady(activity)) {
                return false;
            }
            // The flag is read before clearCallPending runs, so its value is captured whatever
            // that call removes. A missing key reads as false.
            boolean enable = activity
                    .getSharedPreferences(
                            "cook_feature_authorization_gate",
                            Context.MODE_PRIVATE)
                    .getBoolean(
                            "call_pending_enable",
                            false);
            FeatureRoute.clearCallPending(activity);
            CallActivity.lastBackPressTime = SystemClock.elapsedRealtime();
            Intent source = activity.getIntent();
            Intent launch = new Intent(activity, CallActivity.class)
                    .putExtra("cook_call_enable_after_permission", enable);
            IntentUtils.copyExtras(source, launch);
            activity.startActivity(launch);
            activity.finish();
            return true;
            case 1:
            int j = PermissionActivity.NO_RETURN_CODE;
            activity.getClass();
            if (!FpsPicker.isWeatherPending(activity)
                    || !ActivityPolicy.isActivityReady(activity)) {
                return false;
            }
            SharedPreferences weatherState = activity.getSharedPreferences(
                    "cook_feature_authorization_gate", Context.MODE_PRIVATE);
            long weatherPendingAt = weatherState.getLong(
                    "weather_pending_at", 0L);
            // Wall-clock age in milliseconds; 1800000 ms is 30 minutes. Example: marked at T and
            // checked at T+31 min gives 1860000, which is rejected.
            long weatherPendingAge = System.currentTimeMillis() - weatherPendingAt;
            // Rejects when the stored target is not WeatherActivity, no stamp was stored (0), the
            // clock reads earlier than the stamp, or the stamp is over 30 minutes old. In every
            // one of these cases the keys are left in place.
            if (!WeatherActivity.class.getName().equals(weatherState.getString("weather_pending_target", ""))
                    || weatherPendingAt <= 0L
                    || weatherPendingAge < 0L
                    || weatherPendingAge > 1800000L) {
                return false;
            }
            weatherState.edit()
                    .remove("weather_pending_target")
                    .remove("weather_pending_at")
                    .apply();
            activity.startActivity(new Intent(activity,
                    WeatherActivity.class));
            activity.finish();
            return true;
            default:
            int k = PermissionActivity.NO_RETURN_CODE;
            activity.getClass();
            if (!FeatureRoute.isMusicPending(activity)
                    || !ActivityPolicy.isActivityReady(activity)) {
                return false;
            }
            SharedPreferences musicState = activity
                    .getSharedPreferences(
                            "cook_feature_authorization_gate",
                            Context.MODE_PRIVATE);
            if (!MusicActivity.class.getName().equals(
                    musicState.getString(
                            "music_pending_target",
                            ""))) {
                return false;
            }
            long at = musicState.getLong(
                    "music_pending_at",
                    0L);
            // Unlike the weather branch, the keys are removed before the age check, so an expired
            // entry is discarded rather than kept. A wrong target returns earlier and leaves the
            // keys.
            musicState.edit()
                    .remove("music_pending_target")
                    .remove("music_pending_at")
                    .apply();
            // Only a missing stamp or one more than 30 minutes old fails here. A stamp in the
            // future gives a negative age and passes.
            if (at <= 0L
                    || System.currentTimeMillis() - at > 1800000L) {
                return false;
            }
            activity.startActivity(new Intent(activity,
                    MusicActivity.class));
            activity.finish();
            return true;
        }
    }
}
