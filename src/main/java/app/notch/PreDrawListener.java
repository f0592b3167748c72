package app.notch;

import android.view.View;
import android.view.ViewTreeObserver;

/** Before each draw of the island's anchor view, asks the blur bridge to follow it. */
public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final WindowBlurBridge bridge;
    public final View anchor;

    public PreDrawListener(WindowBlurBridge bridge, View anchor) {
        this.bridge = bridge;
        this.anchor = anchor;
    }

    @Override
    public boolean onPreDraw() {
        // A listener left on an anchor the bridge no longer uses does nothing.
        if (bridge.anchorView == anchor) {
            bridge.scheduleUpdate();
        }
        return true;
    }
}
