/*
 * Holds display settings that the constructor normalises once, so later readers need no range
 * checks.
 */
package app.notch;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

/**
 * Normalised display settings: mode is 0 or 1, percent and count are clamped to 0..100
 * and 0..15.
 */
public final class DisplayConfig {
    public DisplayConfig(int mode, boolean mute, boolean lock, int maxPercent, int maxCount, int divisor,
            boolean display, boolean mask, boolean raster) {
        this.isSpecial = mask;
        this.isCompact = raster;
        // Any mode other than 1 becomes 0; for example, 2 and -1 both become 0.
        this.mode = mode == 1 ? 1 : 0;
        this.isMuted = mute;
        this.isLocked = lock;
        this.maxPercent = DynamicNotchScroller.clampIndex(maxPercent, 100);
        this.maxCount = DynamicNotchScroller.clampIndex(maxCount, 15);
        // A zero divisor becomes 1 so that dividing by it cannot throw; a negative divisor is kept
        // as given.
        this.divisor = divisor == 0 ? 1 : divisor;
        this.isVisible = display;
    }

    public final boolean isSpecial;
    public final boolean isCompact;
    public final int mode;
    public final boolean isMuted;
    public final boolean isLocked;
    public final int maxPercent;
    public final int maxCount;
    public final int divisor;
    public final boolean isVisible;
}
