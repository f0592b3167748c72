package app.notch;

import android.content.Context;
import android.content.SharedPreferences;

/** Reads the assistant overlay's expanded scale that CookLauncherUtils.saveSiriScale stores. */
public final class ExpandedScaleStore {
    private ExpandedScaleStore() {
    }

    public static float read(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("cook_siri_ai", Context.MODE_PRIVATE);
        SiriSettings.migrateLegacyOrbPrefs(preferences);
        return CookLauncherUtils.clampScale(preferences.getFloat("siri_expanded_scale", 1.0F));
    }
}
