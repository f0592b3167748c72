package app.notch;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.util.function.BooleanSupplier;

/**
 * Whether a queued page reveal is still pending: the focus stamp, focus epoch and service epoch
 * captured when it was queued are unchanged, the page is still the pending one, and the scroller
 * still shows the captured layout for it.
 */
public final class BooleanSupplierBase implements BooleanSupplier {
    public final long stamp;
    public final long epoch;
    public final long serviceEpoch;
    public final DynamicNotchScroller scroller;
    public final int page;
    public final FlexibleRelativeLayout layout;

    public BooleanSupplierBase(long stamp, long epoch, long serviceEpoch, DynamicNotchScroller scroller, int page, FlexibleRelativeLayout layout) {
        this.stamp = stamp;
        this.epoch = epoch;
        this.serviceEpoch = serviceEpoch;
        this.scroller = scroller;
        this.page = page;
        this.layout = layout;
    }

    @Override
    public final boolean getAsBoolean() {
        return NotchFocusController.pendingStamp == stamp
                && NotchFocusController.epoch == epoch
                && NotchPageManager.serviceEpoch == serviceEpoch
                && NotchFocusController.pendingPage == page
                && NotchFocusController.findVisiblePage(scroller, page) == layout;
    }
}
