/*
 * Watches SharedPreferences for MainActivity and posts a MainActivityTask onto the UI thread when
 * a relevant key changes; the type given at construction picks which keys count.
 */
package app.notch;

import android.content.SharedPreferences;

import com.telrevia.cook.feature.home.MainActivity;

import java.util.HashSet;

public final class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final MainActivity activity;

    public PrefChangeListener(MainActivity mainActivity, int i) {
        this.type = i;
        this.activity = mainActivity;
    }
    public final int type;
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        MainActivity mainActivity = this.activity;
        switch (this.type) {
            case 0:
                HashSet hashSet = MainActivity.MEMBERSHIP_KEYS;
                // Type 0 fires task 5 for any key in MEMBERSHIP_KEYS or a null key, which Android
                // passes when preferences are cleared; every other type fires task 4 only for
                // "snap_elapsed".
                if (str == null || MainActivity.MEMBERSHIP_KEYS.contains(str)) {
                    mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 5));
                    return;
                }
                return;
            default:
                HashSet hashSet2 = MainActivity.MEMBERSHIP_KEYS;
                if ("snap_elapsed".equals(str)) {
                    mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 4));
                    return;
                }
                return;
        }
    }
}
