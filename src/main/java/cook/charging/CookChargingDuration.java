/*
 * Stores the charging animation's auto-hide delay and its continuous flag in a private
 * SharedPreferences file, and connects a settings screen's tagged views to those values. The delay
 * is saved on a 0..100 scale and read back as whole seconds from 1 to 10. install seeds a default,
 * sets the seek bar, label and switch from the saved values, then saves on every change; toggling
 * the switch also notifies CookChargingSessionController. markAnimationShown records a timestamp
 * that shouldAutoHide compares against the delay.
 */
package cook.charging;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public final class CookChargingDuration {
    private static final String PREFS = "time_pref_key";
    private static final String KEY_DURATION = "key_charging_collapse_duration";
    private static final String KEY_CONTINUOUS = "cook_charging_animation_continuous";
    private static final int DEFAULT_SECONDS = 5;
    /**
     * Elapsed-realtime milliseconds of the last shown animation, set by markAnimationShown; 0
     * means none yet, and shouldAutoHide then answers false.
     */
    private static volatile long lastAnimationShownAt = 0L;

    private CookChargingDuration() {
    }

    /**
     * A null context gives the 5000 ms default; with no saved value the default seeds stored 44,
     * which maps back to 5 s and so also gives 5000 ms.
     */
    public static long getDurationMillis(Context context) {
        if (context == null) {
            return DEFAULT_SECONDS * 1000L;
        }
        int stored = prefs(context).getInt(KEY_DURATION, secondsToStored(DEFAULT_SECONDS));
        return storedToSeconds(stored) * 1000L;
    }

    public static boolean isContinuous(Context context) {
        return context != null && prefs(context).getBoolean(KEY_CONTINUOUS, false);
    }

    public static void markAnimationShown() {
        lastAnimationShownAt = SystemClock.elapsedRealtime();
    }

    /**
     * Reports true 80 ms before the full delay has passed: with a 5000 ms delay it turns true once
     * 4920 ms have elapsed. Math.max keeps the threshold from going negative.
     */
    public static boolean shouldAutoHide(Context context) {
        if (context == null || isContinuous(context) || lastAnimationShownAt <= 0L) {
            return false;
        }
        return SystemClock.elapsedRealtime() - lastAnimationShownAt >= Math.max(0L, getDurationMillis(context) - 80L);
    }

    /**
     * The seek bar, label and switch must all be found by tag and be of the right type, otherwise
     * nothing is wired; the minus and plus views are optional.
     */
    public static void install(final Activity activity) {
        if (activity == null) {
            return;
        }
        final SeekBar seekBar = tagged(activity, "cook_charging_duration_seek", SeekBar.class);
        final TextView value = tagged(activity, "cook_charging_duration_value", TextView.class);
        final ImageView switchView = tagged(activity, "cook_charging_continuous_switch", ImageView.class);
        final View minus = activity.getWindow().getDecorView().findViewWithTag("cook_charging_duration_minus");
        final View plus = activity.getWindow().getDecorView().findViewWithTag("cook_charging_duration_plus");
        if (seekBar == null || value == null || switchView == null) {
            return;
        }
        final SharedPreferences prefs = prefs(activity);
        // Seeding the key here means later reads and the first display agree on the 5 s default.
        if (!prefs.contains(KEY_DURATION)) {
            prefs.edit().putInt(KEY_DURATION, secondsToStored(DEFAULT_SECONDS)).apply();
        }

        // Seek bar progress 0..9 stands for 1..10 seconds.
        seekBar.setMax(9);
        int seconds = storedToSeconds(prefs.getInt(KEY_DURATION, secondsToStored(DEFAULT_SECONDS)));
        // For example, 5 seconds puts the thumb at progress 4.
        seekBar.setProgress(seconds - 1);
        value.setText(seconds + " \u79d2");
        updateSwitch(activity, switchView, prefs.getBoolean(KEY_CONTINUOUS, false));
        // The duration controls stay disabled while continuous mode is on, because in that mode no
        // timed hide is scheduled.
        updateDurationEnabled(seekBar, minus, plus, !prefs.getBoolean(KEY_CONTINUOUS, false));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int current = clampSeconds(progress + 1);
                value.setText(current + " \u79d2");
                // Only drags by the user are saved here. Calls to setProgress from the minus and
                // plus buttons also arrive here, but with fromUser false, so those buttons save
                // the value themselves.
                if (fromUser) {
                    prefs.edit().putInt(KEY_DURATION, secondsToStored(current)).apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves once more on release, so the final thumb position is stored.
                int current = clampSeconds(seekBar.getProgress() + 1);
                prefs.edit().putInt(KEY_DURATION, secondsToStored(current)).apply();
            }
        });

        if (minus != null) {
            minus.setOnClickListener(v -> {
                // Clamping at 0 keeps a press at 1 s on 1 s, and plus clamps at 9 for 10 s.
                seekBar.setProgress(Math.max(0, seekBar.getProgress() - 1));
                int current = clampSeconds(seekBar.getProgress() + 1);
                prefs.edit().putInt(KEY_DURATION, secondsToStored(current)).apply();
            });
        }
        if (plus != null) {
            plus.setOnClickListener(v -> {
                seekBar.setProgress(Math.min(9, seekBar.getProgress() + 1));
                int current = clampSeconds(seekBar.getProgress() + 1);
                prefs.edit().putInt(KEY_DURATION, secondsToStored(current)).apply();
            });
        }
        switchView.setOnClickListener(v -> {
            // The new state is the inverse of the saved flag, not of the image shown.
            boolean enabled = !prefs.getBoolean(KEY_CONTINUOUS, false);
            prefs.edit().putBoolean(KEY_CONTINUOUS, enabled).apply();
            updateSwitch(activity, switchView, enabled);
            updateDurationEnabled(seekBar, minus, plus, !enabled);
            CookChargingSessionController.onContinuousChanged(activity, enabled);
        });
        // Calls the power-connected path of the safety timer, which arms its fallback hide.
        CookChargingSafetyTimer.onPowerConnected(activity);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T tagged(Activity activity, String tag, Class<T> clazz) {
        View view = activity.getWindow().getDecorView().findViewWithTag(tag);
        // A view that is missing or of another type yields null.
        return clazz.isInstance(view) ? clazz.cast(view) : null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static int clampSeconds(int seconds) {
        return Math.max(1, Math.min(10, seconds));
    }

    // Maps 1..10 seconds onto the stored 0..100 scale.
    private static int secondsToStored(int seconds) {
        // Worked example: 5 s gives round(4 * 100 / 9) = round(44.44) = 44; 10 s gives 100; 1 s
        // gives 0.
        return Math.round((clampSeconds(seconds) - 1) * 100f / 9f);
    }

    // Maps the stored 0..100 scale back onto 1..10 seconds.
    private static int storedToSeconds(int stored) {
        int clamped = Math.max(0, Math.min(100, stored));
        // Saved values outside 0..100 are clamped first, so 150 reads as 10 s. Worked example: 44
        // gives round(3.96) + 1 = 5 s, so the round trip holds.
        return clampSeconds(Math.round(clamped * 9f / 100f) + 1);
    }

    private static void updateDurationEnabled(SeekBar seekBar, View minus, View plus, boolean enabled) {
        seekBar.setEnabled(enabled);
        // Disabled controls are dimmed to 45% alpha.
        seekBar.setAlpha(enabled ? 1f : 0.45f);
        if (minus != null) {
            minus.setEnabled(enabled);
            minus.setAlpha(enabled ? 1f : 0.45f);
        }
        if (plus != null) {
            plus.setEnabled(enabled);
            plus.setAlpha(enabled ? 1f : 0.45f);
        }
    }

    private static void updateSwitch(Context context, ImageView switchView, boolean enabled) {
        // The drawables are looked up by name at run time; if one is missing, getIdentifier
        // returns 0 and the image is left as it was.
        int res = context.getResources().getIdentifier(enabled ? "switch_on_new" : "switch_off_new", "drawable", context.getPackageName());
        if (res != 0) {
            switchView.setImageResource(res);
        }
    }
}
