/*
 * Holds a carousel page index and whether it has a target. The carousel constructor sets hasTarget
 * only for an index above 0 that findVisiblePage still finds.
 */
package app.notch;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

public final class ScrollAnchor {
    public final boolean hasTarget;

    public final int index;

    public ScrollAnchor(int index, boolean hasTarget) {
        this.hasTarget = hasTarget;
        this.index = index;
    }

    public ScrollAnchor(DynamicNotchScroller carousel, int previousPage) {
        this.index = previousPage;
        this.hasTarget = previousPage > 0
                && NotchFocusController.findVisiblePage(carousel, previousPage) != null;
    }
}
