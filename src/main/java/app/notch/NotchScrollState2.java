package app.notch;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.lang.ref.WeakReference;

/**
 * Weak references keep this snapshot from holding the scroller, layout or service alive.
 * serviceEpoch copies NotchPageManager.serviceEpoch, not a clock reading. A negative pageId means
 * there is no page to return to; targetPageId and lastPageId are the page state's at capture.
 */
public final class NotchScrollState2 {
    public final WeakReference scrollerRef;
    public final WeakReference pageRef;
    public final WeakReference stateRef;
    public final WeakReference serviceRef;
    public final long serviceEpoch;
    public final int pageId;
    public final boolean hasPage;
    public final int targetPageId;
    public final int lastPageId;

    public NotchScrollState2(DynamicNotchScroller scroller, FlexibleRelativeLayout layout, int pageId,
                             int targetPageId, int lastPageId) {
        scrollerRef = new WeakReference<>(scroller);
        pageRef = new WeakReference<>(layout);
        stateRef = new WeakReference<>(NotchPageManager.getOrCreateState(scroller));
        serviceRef = new WeakReference<>(NotchPageManager.getAccessibilityService());
        serviceEpoch = NotchPageManager.serviceEpoch;
        this.pageId = pageId;
        hasPage = pageId >= 0;
        this.targetPageId = targetPageId;
        this.lastPageId = lastPageId;
    }
}
