package cook.settings;

import android.app.Activity;
import android.content.Intent;

import app.notch.PageManager;

import cook.glass.CookFrameRateActivity;

/**
 * Each opener except frame rate opens the program's page for that row (the pages that replace the
 * old settings activities); PageManager pushes it over source or starts its host activity.
 */
public final class CookSettingsNavigation {
    private CookSettingsNavigation() {
    }

    public static void openDisplay(Activity source) {
        PageManager.openPage(source, "settings.display");
    }

    public static void openGestures(Activity source) {
        PageManager.openPage(source, "settings.gestures");
    }

    public static void openDuplicateNotifications(Activity source) {
        PageManager.openPage(source, "settings.duplicate_notifications");
    }

    public static void openHideInApps(Activity source) {
        PageManager.openPage(source, "settings.hide_in_apps");
    }

    public static void openFrameRate(Activity source) {
        // There is no MainActivity route here, so this always starts the activity directly and
        // needs a non-null source.
        source.startActivity(new Intent(source, CookFrameRateActivity.class));
    }

    public static void openAutoDisappear(Activity source) {
        PageManager.openPage(source, "settings.auto_disappear");
    }
}
