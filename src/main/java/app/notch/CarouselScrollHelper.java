/*
 * Holds a carousel mode and layout manager and computes an offset from them.
 */
package app.notch;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselScrollHelper {
    public final int index;
    public int mode;
    public CarouselLayoutManager layoutManager;

    /**
     * With this constructor, mode stays 0, so computeOffset returns 0 and the unset layout manager
     * is never read.
     */
    public CarouselScrollHelper(int index) {
        this.index = index;
    }

    public CarouselScrollHelper(CarouselLayoutManager carouselLayoutManager, int i) {
        // Mode 1 maps to index 0, every other mode to index 1.
        this(i == 1 ? 0 : 1);
        this.mode = i;
        this.layoutManager = carouselLayoutManager;
    }

    /**
     * Mode 0 yields 0; any other mode returns the layout manager's q when R0() is true, else 0.
     */
    public final int computeOffset() {
        switch (this.mode) {
            case 0:
                return 0;
            default:
                CarouselLayoutManager carouselLayoutManager = this.layoutManager;
                return carouselLayoutManager.R0() ? carouselLayoutManager.q : 0;
        }
    }
}
