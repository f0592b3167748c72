package app.notch;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Flips one edge-style switch of the Siri settings page: kind 0 the automatic corner (default on),
 * kind 1 hiding the island under the edge glow (default off); then re-syncs the page and overlay.
 */
public final class EdgeToggleHandler implements Runnable {
    public final TaggedHolder owner;
    public final FeatureRoute page;
    public final int kind;

    public EdgeToggleHandler(TaggedHolder owner, FeatureRoute page, int kind) {
        this.owner = owner;
        this.page = page;
        this.kind = kind;
    }

    @Override
    public void run() {
        // As for the style buttons, a page that may not change only re-syncs to the stored state.
        if (!page.isActivityAlive()) {
            owner.refreshSettingsUi();
            return;
        }
        Activity activity = (Activity) page.owner;
        String key = kind == 0 ? "edge_corner_auto" : "edge_hide_island";
        SharedPreferences prefs = SiriSettings.getSiriPreferences(activity);
        prefs.edit().putBoolean(key, !prefs.getBoolean(key, kind == 0)).apply();
        owner.refreshSettingsUi();
        IslandOverlayController.onSettingsChanged(activity);
    }
}
