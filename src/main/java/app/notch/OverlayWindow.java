package app.notch;

import android.view.WindowManager;

/** The overlay window of the island: its window manager and the layout params it was added with. */
public final class OverlayWindow {
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    /** The overlay's pending end action, if any; null when none was set. */
    public ActionHolder actionHolder;

    public OverlayWindow(WindowManager windowManager, WindowManager.LayoutParams layoutParams) {
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
    }
}
