package app.notch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

/**
 * A long press on an app's row in the app colour list drops that app's custom notch colour, so it
 * falls back to its original colour.
 */
public final class AppColorLongClickListener implements View.OnLongClickListener {
    public final AppColorAdapter adapter;
    public final AppIconInfo item;

    public AppColorLongClickListener(AppColorAdapter adapter, AppIconInfo item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View view) {
        AppColorPanel panel = (AppColorPanel) adapter.host.target;
        if (!panel.isUsable()) {
            return false;
        }
        Activity activity = panel.activity;
        SharedPreferences prefs = CookLauncherUtils.getTimePreferences(activity);
        // Same key as the row binds and the reset button clears: the prefix plus the package name.
        String key = "notch_custom_app_color_" + item.label;
        if (!prefs.contains(key)) {
            return false;
        }
        prefs.edit().remove(key).apply();
        panel.reload();
        return true;
    }
}
