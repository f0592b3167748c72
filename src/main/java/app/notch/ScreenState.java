package app.notch;

import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;

/** What the island reads of the screen now: lock, full-screen app and rotation. */
public final class ScreenState {
    public final NativeScene scene;

    public ScreenState(NativeScene scene) {
        this.scene = scene;
    }

    public boolean isLocked() {
        return scene.isKeyguardLocked();
    }

    /**
     * Whether the app in front hides the status bar (read from the big window's insets, API 30+);
     * with landscapeOnly, only while the screen is in landscape.
     */
    public boolean isFullscreen(boolean landscapeOnly) {
        if (landscapeOnly && isPortrait()) {
            return false;
        }
        View root = scene.views.bigLayout;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || !root.isAttachedToWindow()) {
            return false;
        }
        WindowInsets insets = root.getRootWindowInsets();
        return insets != null && !insets.isVisible(WindowInsets.Type.statusBars());
    }

    /** Rotations 0 and 180 count as portrait; an unreadable display counts as portrait. */
    public boolean isPortrait() {
        try {
            int rotation = scene.config.windowManager.getDefaultDisplay().getRotation();
            return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
        } catch (RuntimeException e) {
            return true;
        }
    }
}
