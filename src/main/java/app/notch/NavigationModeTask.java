/*
 * Switches the root navigation visual effect between mode 0 (kind 0) and mode 1 (any other kind).
 * Each branch sets the static AppSupport.navigationEffectMode, saves the value to preferences,
 * refreshes the theme through refresher, and redraws the navigation slider and the root view. The
 * two branches differ only in the value written.
 */
package app.notch;

import android.app.Activity;
import android.view.View;

import com.telrevia.cook.R;

public final class NavigationModeTask implements Runnable {
    public final Activity activity;
    public final ThemedTextLayout refresher;
    public final int kind;

    public NavigationModeTask(Activity activity, ThemedTextLayout refresher, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.refresher = refresher;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        switch (this.kind) {
            case 0: {
                // The static field is set before the preference write, because apply() saves
                // asynchronously and readers in this process see the static value at once.
                AppSupport.navigationEffectMode = 0;
                activity.getApplicationContext().getSharedPreferences("cook_navigation_visual_mode", 0).edit()
                        .putInt("root_navigation_effect_v1", 0).apply();
                this.refresher.refreshTheme();
                View root = activity.getWindow().getDecorView().getRootView();
                View slider = root.findViewById(R.id.cookRootNavSlider);
                // If the slider is not in the window, only the root view is invalidated.
                // requestLayout makes the slider measure again under the new mode.
                if (slider != null) {
                    slider.invalidate();
                    slider.requestLayout();
                }
                root.invalidate();
                break;
            }
            default: {
                AppSupport.navigationEffectMode = 1;
                activity.getApplicationContext().getSharedPreferences("cook_navigation_visual_mode", 0).edit()
                        .putInt("root_navigation_effect_v1", 1).apply();
                this.refresher.refreshTheme();
                View root = activity.getWindow().getDecorView().getRootView();
                View slider = root.findViewById(R.id.cookRootNavSlider);
                if (slider != null) {
                    slider.invalidate();
                    slider.requestLayout();
                }
                root.invalidate();
                break;
            }
        }
    }
}
