package app.notch;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

/** Page events of the small island's scroller, queued on AnalyticsQueue until the scroll settles. */
public final class IslandEvents {
    private IslandEvents() {
    }

    public static void onLayoutFocused(DynamicNotchScroller scroller, FlexibleRelativeLayout layout) {
        AnalyticsQueue.add("PAGE_FOCUSED " + layout.getTheDynamicFunction());
    }

    public static void onAllItemsRemoved() {
        AnalyticsQueue.add("ALL_PAGES_REMOVED");
    }
}
