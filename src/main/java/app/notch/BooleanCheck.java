/*
 * Captures a snapshot of the notch page state and later reports whether that snapshot still holds.
 * getAsBoolean compares each captured value with NotchPageManager's current state, and asks the
 * wrapped condition only after the state, service epoch, service, scroller, start time and visible
 * page all still match.
 */
package app.notch;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.util.function.BooleanSupplier;

public final class BooleanCheck implements BooleanSupplier {
    public final NotchState2 island;
    public final long expectedId;
    public final DynamicNotchScroller scroller;
    public final long expectedTime;
    public final int expectedIndex;
    public final FlexibleRelativeLayout layout;
    public final BooleanSupplierBase condition;

    public BooleanCheck(NotchState2 island, long expectedId, DynamicNotchScroller scroller, long expectedTime, int expectedIndex, FlexibleRelativeLayout layout, BooleanSupplierBase condition) {
        this.island = island;
        this.expectedId = expectedId;
        this.scroller = scroller;
        this.expectedTime = expectedTime;
        this.expectedIndex = expectedIndex;
        this.layout = layout;
        this.condition = condition;
    }

    @Override
    public boolean getAsBoolean() {
        // The chain short-circuits at the first mismatch, so the page lookup, canUpdatePages and
        // the condition run only after the cheaper identity and id checks pass. The page is
        // compared by identity.
        return NotchPageManager.state == this.island
                && this.expectedId == NotchPageManager.serviceEpoch
                && this.island.service == NotchPageManager.getAccessibilityService()
                && this.scroller == NotchPageManager.getCurrentScroller()
                && this.island.startTime == this.expectedTime
                && NotchPageManager.findPageById(NotchPageManager.getVisiblePages(this.scroller), this.expectedIndex) == this.layout
                && NotchPageManager.canUpdatePages(this.scroller)
                && this.condition.getAsBoolean();
    }
}
