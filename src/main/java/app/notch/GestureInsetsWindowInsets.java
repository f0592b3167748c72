/*
 * Adds the gesture-related window insets to DisplayCutoutInsets by reading them from the platform
 * WindowInsets in platformInsets. Each of the three getters converts the platform value to
 * androidx Insets on its first call and returns the cached object afterwards; nothing here clears
 * the caches. inset() wraps the platform's own inset result in a new compat object.
 */
package app.notch;

import androidx.core.view.WindowInsetsCompat;
import android.view.WindowInsets;
import androidx.core.graphics.Insets;

public class GestureInsetsWindowInsets extends DisplayCutoutInsets {
    /**
     * Null until first read; after that its getter never asks the platform again.
     */
    public Insets systemGestureCache = null;
    public Insets mandatoryGestureCache = null;
    public Insets tappableElementCache = null;

    public GestureInsetsWindowInsets(WindowInsetsCompat windowInsets, WindowInsets dispatchInsets) {
        super(windowInsets, dispatchInsets);
    }

    @Override
    public Insets getMandatorySystemGestureInsets() {
        if (mandatoryGestureCache == null) {
            mandatoryGestureCache = Insets.toCompatInsets(platformInsets.getMandatorySystemGestureInsets());
        }
        return mandatoryGestureCache;
    }

    @Override
    public Insets getSystemGestureInsets() {
        if (systemGestureCache == null) {
            systemGestureCache = Insets.toCompatInsets(platformInsets.getSystemGestureInsets());
        }
        return systemGestureCache;
    }

    @Override
    public Insets getTappableElementInsets() {
        if (tappableElementCache == null) {
            tappableElementCache = Insets.toCompatInsets(platformInsets.getTappableElementInsets());
        }
        return tappableElementCache;
    }

    @Override
    public WindowInsetsCompat inset(int left, int top, int right, int bottom) {
        return WindowInsetsCompat.toWindowInsetsCompat(platformInsets.inset(left, top, right, bottom));
    }

    @Override
    public void setStableInsets(Insets stableInsets) {
    }
}
