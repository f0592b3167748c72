package app.notch;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

/** The page chosen for a scroller; page is -1 when none may be chosen. */
public final class PageSelection {
    public final DynamicNotchScroller scroller;
    public final int page;

    public PageSelection(DynamicNotchScroller scroller, int page) {
        this.scroller = scroller;
        this.page = page;
    }
}
