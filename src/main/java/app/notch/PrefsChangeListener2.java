/*
 * Shared-preference listener that routes each change to one of eight targets chosen by mode. Each
 * case casts the target to its own type and filters the key. Most cases act at once on the calling
 * thread, case 0 runs inline only on the main looper, and case 2 always posts through the
 * manager's handler. The default case recomputes display-dependent thresholds for a
 * RoundedClipLayout and can throw when no valid display is available.
 */
package app.notch;

import android.content.SharedPreferences;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zentenix.notchscreenview.customthemeviews.HMShadowCardView;
import com.zentenix.notchscreenview.customviews.FlexibleAspectRatioLayout;
import com.zentenix.notchscreenview.customviews.ProgressDotIndicator;
import com.zentenix.notchscreenview.customviews.RoundedClipLayout;

public final class PrefsChangeListener2 implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int mode;
    public final Object target;

    public PrefsChangeListener2(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        Object target2 = this.target;
        switch (this.mode) {
            case 0: {
                CallStore callStore = (CallStore) target2;
                callStore.getClass();
                // A null key, which Android passes when preferences are cleared, counts as a match
                // here and in case 2.
                if (key == null || key.equals("isCallEnabled") || key.equals("isIslandEnabled") || key.equals("key_ongoing_call_notch_show") || key.equals("key_show_ongoing_call_during_game")) {
                    TaskRunnable2 task = new TaskRunnable2(callStore, 10);
                    // On the main thread the task runs at once; from any other thread it is posted
                    // to callStore's handler.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        task.run();
                        return;
                    } else {
                        callStore.handler.post(task);
                        return;
                    }
                } else {
                    return;
                }
            }
            case 1:
                ((SettingsObserver) target2).refresh();
                return;
            case 2: {
                SideWindowManager manager = (SideWindowManager) target2;
                if (key == null || ("cook_triple_island_enabled_v1".equals(key) || "key_multiple_notch".equals(key) || "cook_triple_side_gap_dp_v1".equals(key))) {
                    // Always posted, never run inline, whatever the calling thread.
                    manager.handler.post(new SharedStateHolder(manager, 3));
                    return;
                }
                return;
            }
            case 3:
                ((IslandHider) target2).scheduleRefresh(0L);
                return;
            case 4: {
                int i = FlexibleAspectRatioLayout.DEFAULT_MODE;
                FlexibleAspectRatioLayout layout = (FlexibleAspectRatioLayout) target2;
                layout.getClass();
                if ("key_current_theme_mode".equals(key)) {
                    layout.applyTheme();
                    return;
                }
                return;
            }
            case 5: {
                HMShadowCardView view = (HMShadowCardView) target2;
                // Theme changes are applied only to cards that have followsTheme set.
                if (view.followsTheme && "key_current_theme_mode".equals(key)) {
                    view.applyTheme();
                    return;
                }
                return;
            }
            case 6: {
                ProgressDotIndicator indicator = (ProgressDotIndicator) target2;
                indicator.getClass();
                if ("key_current_theme_mode".equals(key)) {
                    indicator.applyThemeColors();
                    return;
                }
                return;
            }
            default: {
                RoundedClipLayout layout2 = (RoundedClipLayout) target2;
                layout2.getClass();
                if ("keyNotchStyle".equals(key)) {
                    // A stored style of -1, or no stored value, skips the recomputation, but the
                    // layout is still invalidated below.
                    if (preferences.getInt("keyNotchStyle", -1) != -1) {
                        Display display = layout2.getDisplay();
                        // Falls back to the WindowManager's default display when the view has
                        // none, as before it is attached.
                        if (display == null) {
                            WindowManager windowManager = layout2.getContext().getSystemService(WindowManager.class);
                            if (windowManager != null) {
                                display = windowManager.getDefaultDisplay();
                            }
                        }
                        if (display != null && display.isValid()) {
                            int rotation = display.getRotation();
                            // Only rotations 0 to 3 are accepted, and any other value throws.
                            if (rotation < 0 || rotation > 3) {
                                throw new IllegalStateException(StringFormatter.concat(rotation, "Unknown physical display rotation: "));
                            }
                            layout2.orientation = rotation;
                            DisplayMetrics displayMetrics = layout2.getResources().getDisplayMetrics();
                            int i4 = layout2.orientation;
                            // The base dimension is the height in rotations 0 and 2 and the width
                            // in rotations 1 and 3. For example, 2400 px gives a large threshold
                            // of 168 and a small one of 60.
                            double d = i4 == 0 || i4 == 2 ? displayMetrics.heightPixels : displayMetrics.widthPixels;
                            layout2.largeScreenThreshold = Math.round(0.07d * d);
                            layout2.smallScreenThreshold = Math.round(d * 0.025d);
                            SharedPreferences layoutPrefs = layout2.prefs;
                            // notchStyle is true only when the stored style is 1, which is also
                            // the default. cornerPercent defaults to 100.
                            layout2.notchStyle = layoutPrefs.getInt("keyNotchStyle", 1) == 1;
                            layout2.cornerPercent = layoutPrefs.getInt("notchRadius", 100);
                            layout2.updateCornerRadius();
                        } else {
                            // With no valid display, the exception leaves the listener callback
                            // and invalidate is never reached.
                            throw new IllegalStateException("Physical display is unavailable");
                        }
                    }
                    layout2.invalidate();
                    return;
                }
                return;
            }
        }
    }
}
