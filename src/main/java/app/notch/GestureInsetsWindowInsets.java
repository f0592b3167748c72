package app.notch;

import android.view.WindowInsets;

/**
 * Gesture and tappable insets are converted once and cached. Platform WindowInsets are immutable,
 * so the caches never need clearing.
 */
public class GestureInsetsWindowInsets extends DisplayCutoutInsets {
    public Insets2 systemGestureCache = null;
    public Insets2 mandatoryGestureCache = null;
    public Insets2 tappableElementCache = null;

    public GestureInsetsWindowInsets(WindowInsetsCompat windowInsets, WindowInsets dispatchInsets) {
        super(windowInsets, dispatchInsets);
    }

    @Override
    public Insets2 getMandatorySystemGestureInsets() {
        if (mandatoryGestureCache == null) {
            mandatoryGestureCache = Insets2.toCompatInsets(platformInsets.getMandatorySystemGestureInsets());
        }
        return mandatoryGestureCache;
    }

    @Override
    public Insets2 getSystemGestureInsets() {
        if (systemGestureCache == null) {
            systemGestureCache = Insets2.toCompatInsets(platformInsets.getSystemGestureInsets());
        }
        return systemGestureCache;
    }

    @Override
    public Insets2 getTappableElementInsets() {
        if (tappableElementCache == null) {
            tappableElementCache = Insets2.toCompatInsets(platformInsets.getTappableElementInsets());
        }
        return tappableElementCache;
    }

    @Override
    public WindowInsetsCompat inset(int left, int top, int right, int bottom) {
        // Returns a new wrapper around the inset platform insets; this instance is left unchanged.
        return WindowInsetsCompat.h(null,
                platformInsets.inset(left, top, right, bottom));
    }

    @Override
    public void setStableInsets(Insets2 stableInsets) {
    }
}
