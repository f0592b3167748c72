/*
 * Display listener that forwards every display event to NotchOrientation.onScreenChanged with the
 * app context, passing true for additions and removals and false for plain changes.
 */
package app.notch;

import android.hardware.display.DisplayManager;

public final class DisplayChangeListener2
        implements DisplayManager.DisplayListener {

    @Override
    public final void onDisplayAdded(int displayId) {
        NotchOrientation.onScreenChanged(NotchOrientation.appContext, true);
    }

    @Override
    public final void onDisplayRemoved(int displayId) {
        NotchOrientation.onScreenChanged(NotchOrientation.appContext, true);
    }

    @Override
    public final void onDisplayChanged(int displayId) {
        NotchOrientation.onScreenChanged(NotchOrientation.appContext, false);
    }
}
