package app.notch;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.ActionBarContextView;

/**
 * The window side of an action mode: the mode bar (shown in its own popup or inline above the
 * content), its fade, and the panels the window invalidates and dismisses.
 */
public abstract class PopupController {
    public Window window;
    /** The content root under the mode bar; insets are re-requested on it when the bar changes. */
    public ViewGroup contentRoot;
    /** True once the content root is installed. */
    public boolean decorReady;
    public ActionMode current;
    public ActionBarContextView modeView;
    /** Set when the mode bar shows in its own popup window; null when it is inline. */
    public PopupWindow modePopup;
    /** Shows modePopup; posted on the decor view, removed when the mode ends first. */
    public Runnable hideRunnable;
    public ViewAnimatorHelper fadeAnimation;
    /** Bits of the panels waiting for an invalidate (0x1 panel 0, 0x1000 panel 108). */
    public int pendingPanelFeatures;
    public boolean panelInvalidatePosted;

    /** Called once an action mode is gone: the window drops what it kept for the mode. */
    public abstract void reset();

    public abstract void invalidatePanel(int featureId);

    /** True when the window consumed the key event. */
    public abstract boolean handleKeyEvent(KeyEvent event);

    public abstract PopupItem getPopupItem(int featureId);

    public abstract void dismissPopup(PopupItem item, boolean animate);
}
