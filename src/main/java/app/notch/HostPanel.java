package app.notch;

import android.view.View;

/**
 * A panel hosted through a HostBridge; AnimationUpdater's default kind redraws the parent of its
 * content view on every animation frame.
 */
public final class HostPanel {
    public final View content;

    public HostPanel(View content) {
        this.content = content;
    }
}
