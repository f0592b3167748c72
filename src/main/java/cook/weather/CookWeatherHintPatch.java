/*
 * Sets the view named "weather_provider_hint" to one of two strings chosen by device family,
 * resolving both ids by name at runtime and doing nothing when either name is missing or the view
 * is not a MyLanguageTextView.
 */
package cook.weather;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView;

import cook.compat.CookDeviceProfile;

/**
 * 天气无数据页提示文案。
 *
 * 小米系机型提示更新小米天气后再试，其它机型使用通用的无数据文案。
 */
public final class CookWeatherHintPatch {

    private CookWeatherHintPatch() {
    }

    public static void apply(Activity activity) {
        try {
            if (activity == null) {
                return;
            }
            Resources resources = activity.getResources();
            // getIdentifier returns 0 when no resource has this name, so a layout without the hint
            // view ends here.
            int id = resources.getIdentifier("weather_provider_hint", "id", activity.getPackageName());
            if (id == 0) {
                return;
            }
            View target = activity.findViewById(id);
            if (!(target instanceof MyLanguageTextView)) {
                return;
            }
            MyLanguageTextView hint = (MyLanguageTextView) target;
            String key;
            if (CookDeviceProfile.isXiaomiFamily()) {
                key = "weather_no_data_update_mi_weather";
            } else {
                key = "weather_no_data_generic";
            }
            int resId = resources.getIdentifier(key, "string", activity.getPackageName());
            // If the chosen string is missing, the hint keeps whatever text it already had.
            if (resId != 0) {
                hint.setResId(resId);
            }
        } catch (Throwable ignored) {
        }
    }
}
