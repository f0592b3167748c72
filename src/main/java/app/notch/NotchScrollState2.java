package app.notch;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.lang.ref.WeakReference;

/**
 * Weak references keep this snapshot from holding the scroller, layout or service alive. startTime
 * copies serviceEpoch, not a clock reading. A negative anchorIndex means there is no anchor.
 */
public final class NotchScrollState2 {
    public final WeakReference scrollerRef;
    public final WeakReference layoutRef;
    public final WeakReference windowRef;
    public final WeakReference contextRef;
    public final long startTime;
    public final int anchorIndex;
    public final boolean hasAnchorIndex;
    public final int paddingStart;
    public final int paddingEnd;

    public NotchScrollState2(DynamicNotchScroller scroller, FlexibleRelativeLayout layout, int anchorIndex,
                             int paddingStart, int paddingEnd) {
        scrollerRef = new WeakReference<>(scroller);
        layoutRef = new WeakReference<>(layout);
        windowRef = new WeakReference<>(NotchPageManager.getOrCreateState(scroller));
        contextRef = new WeakReference<>(NotchPageManager.getAccessibilityService());
        startTime = NotchPageManager.serviceEpoch;
        this.anchorIndex = anchorIndex;
        hasAnchorIndex = anchorIndex >= 0;
        this.paddingStart = paddingStart;
        this.paddingEnd = paddingEnd;
    }
}
