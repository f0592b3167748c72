package app.notch;

import android.view.WindowManager;

/** The overlay window of the island: its window manager and the layout params it was added with. */
public final class OverlayWindow {
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    public OverlayWindow(WindowManager windowManager, WindowManager.LayoutParams layoutParams) {
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
    }
}
