package app.notch;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

import java.util.function.Supplier;

/**
 * Asks the scroller's interaction host whether a move to index may animate: only when the caller
 * asked for animation and the scroller's overlay is on screen. Returns a Boolean.
 */
public final class ScrollToTask implements Supplier {
    public final DynamicNotchScroller scroller;
    public final int index;
    public final boolean animate;

    public ScrollToTask(DynamicNotchScroller scroller, int index, boolean animate) {
        this.scroller = scroller;
        this.index = index;
        this.animate = animate;
    }

    @Override
    public Object get() {
        // getClass() throws NullPointerException when the scroller has no interaction host.
        this.scroller.interactionHost.getClass();
        return this.animate && NotchViewRegistry.isOverlayVisible(this.scroller);
    }
}
