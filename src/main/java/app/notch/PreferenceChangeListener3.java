/*
 * Re-themes a slider view when the shared preference "key_current_theme_mode" changes and ignores
 * every other key. Variant 0 treats the view as a LiquidSliderView and refreshes its colors. Any
 * other variant treats it as a StableLiquidSeekBar and reapplies its theme drawables. The view
 * passed in must match the variant, or the cast fails.
 */
package app.notch;

import android.content.SharedPreferences;
import android.view.View;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;
import com.zentenix.notchscreenview.customthemeviews.StableLiquidSeekBar;

public final class PreferenceChangeListener3 implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final View view;
    public final int variant;

    public PreferenceChangeListener3(View view, int variant) {
        this.variant = variant;
        this.view = view;
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        View view = this.view;
        switch (this.variant) {
            case 0:
                if ("key_current_theme_mode".equals(key)) {
                    ((LiquidSliderView) view).refreshColors();
                    return;
                }
                return;
            default:
                if ("key_current_theme_mode".equals(key)) {
                    ((StableLiquidSeekBar) view).applyThemeDrawables();
                    return;
                }
                return;
        }
    }
}
