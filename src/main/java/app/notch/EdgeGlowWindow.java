package app.notch;

import android.view.View;
import android.view.WindowManager;

/** One edge-glow window of a service: its view, layout and the window manager that holds it. */
public final class EdgeGlowWindow {
    public final WindowManager windowManager;
    public final View view;
    public final WindowManager.LayoutParams params;

    public EdgeGlowWindow(WindowManager windowManager, View view, WindowManager.LayoutParams params) {
        this.windowManager = windowManager;
        this.view = view;
        this.params = params;
    }

    /** Brings the window above the overlays added after it: it is removed and added again. */
    public final void raise() {
        if (!this.view.isAttachedToWindow()) {
            return;
        }
        this.windowManager.removeViewImmediate(this.view);
        this.windowManager.addView(this.view, this.params);
    }
}
