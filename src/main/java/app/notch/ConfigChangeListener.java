/*
 * When the configuration changes, marks the owner's real-small, big and rounded-small notch
 * layouts for redraw; low-memory callbacks do nothing.
 */
package app.notch;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

public final class ConfigChangeListener implements ComponentCallbacks {
    public final NotchController2 owner;

    public ConfigChangeListener(NotchController2 controller) {
        this.owner = controller;
    }

    @Override // android.content.ComponentCallbacks
    public final void onConfigurationChanged(Configuration newConfig) {
        NotchViews views = owner.host;
        views.realSmallLayout.invalidate();
        views.bigLayout.invalidate();
        views.roundedSmallLayout.invalidate();
    }

    @Override // android.content.ComponentCallbacks
    public final void onLowMemory() {
    }
}
