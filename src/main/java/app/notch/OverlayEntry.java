package app.notch;

import android.view.View;
import android.view.WindowManager;

/**
 * An overlay window made untouchable for a while (ChargeIslandHelper.pendingHides): its window
 * manager, its root view, its layout params and the flags it had before, so flushPending can make
 * it touchable again.
 */
public final class OverlayEntry {
    public final WindowManager windowManager;
    public final View view;
    public final WindowManager.LayoutParams params;
    public final int flags;

    public OverlayEntry(WindowManager windowManager, View view, WindowManager.LayoutParams params, int flags) {
        this.windowManager = windowManager;
        this.view = view;
        this.params = params;
        this.flags = flags;
    }
}
