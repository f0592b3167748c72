package app.notch;

import android.app.Activity;

/**
 * Stores the edge glow origin tapped on the Siri settings page ("right", "left", "top", "bottom"
 * or "auto"), then re-syncs the page and the overlay.
 */
public final class EdgeOriginHandler implements Runnable {
    public final TaggedHolder owner;
    public final String origin;

    public EdgeOriginHandler(TaggedHolder owner, String origin) {
        this.owner = owner;
        this.origin = origin;
    }

    @Override
    public void run() {
        FeatureRoute page = (FeatureRoute) owner.primary;
        // As for the style buttons, a page that may not change only re-syncs to the stored state.
        if (!page.isActivityAlive()) {
            owner.refreshSettingsUi();
            return;
        }
        Activity activity = (Activity) page.owner;
        SiriSettings.getSiriPreferences(activity).edit().putString("edge_origin_edge", origin).apply();
        owner.refreshSettingsUi();
        IslandOverlayController.onSettingsChanged(activity);
    }
}
