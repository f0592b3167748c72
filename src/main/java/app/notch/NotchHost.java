package app.notch;

import android.view.View;
import android.view.ViewGroup;

/**
 * Owner of a single page: the screen it shows, that screen's inflated layout and the gate still
 * initializing it (QuickPermissionGate). A retired owner shows nothing new.
 */
public final class NotchHost {
    public NotificationPanelView currentScreen;
    public boolean retired;
    public QuickPermissionGate pendingGate;
    public boolean hasLayout;
    public View layout;

    /**
     * Drops screen and its layout when it is still the current one; the layout leaves its parent.
     * Another screen is left alone.
     */
    public void detach(NotificationPanelView screen) {
        if (screen == null || currentScreen != screen) return;
        View view = layout;
        layout = null;
        hasLayout = false;
        currentScreen = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
