package cook.settings;

import android.app.Activity;
import android.content.Intent;

import com.zentenix.notchscreenview.activity.DisablePopupsActivity;
import com.zentenix.notchscreenview.activity.DisplayActivity;
import com.zentenix.notchscreenview.activity.HideNotchAppActivity;
import com.zentenix.notchscreenview.activity.MainActivity;
import com.zentenix.notchscreenview.activity.MultiActionActivity;
import com.zentenix.notchscreenview.activity.NotchAutoKillActivity;

import cook.glass.CookFrameRateActivity;

/**
 * Each opener except frame rate prefers the live MainActivity's own handler, passing a null view.
 * It starts the standalone activity only when no instance is returned, so source must be non-null
 * in that case.
 */
public final class CookSettingsNavigation {
    private CookSettingsNavigation() {
    }

    public static void openDisplay(Activity source) {
        MainActivity main = MainActivity.getInstance();
        if (main != null) {
            MainActivity.onDisplayButtonClick(main, null);
            return;
        }
        source.startActivity(new Intent(source, DisplayActivity.class));
    }

    public static void openGestures(Activity source) {
        MainActivity main = MainActivity.getInstance();
        if (main != null) {
            MainActivity.onSingleLongPressClick(main, null);
            return;
        }
        source.startActivity(new Intent(source, MultiActionActivity.class));
    }

    public static void openDuplicateNotifications(Activity source) {
        MainActivity main = MainActivity.getInstance();
        if (main != null) {
            MainActivity.onHideSysNotifClick(main, null);
            return;
        }
        source.startActivity(new Intent(source, DisablePopupsActivity.class));
    }

    public static void openHideInApps(Activity source) {
        MainActivity main = MainActivity.getInstance();
        if (main != null) {
            MainActivity.onHideNotchInAppsClick(main, null);
            return;
        }
        source.startActivity(new Intent(source, HideNotchAppActivity.class));
    }

    public static void openFrameRate(Activity source) {
        // There is no MainActivity route here, so this always starts the activity directly and
        // needs a non-null source.
        source.startActivity(new Intent(source, CookFrameRateActivity.class));
    }

    public static void openAutoDisappear(Activity source) {
        MainActivity main = MainActivity.getInstance();
        if (main != null) {
            // Auto-disappear goes through openAutoStartSettings; NotchAutoKillActivity is only the
            // fallback.
            main.openAutoStartSettings();
            return;
        }
        source.startActivity(new Intent(source, NotchAutoKillActivity.class));
    }
}
