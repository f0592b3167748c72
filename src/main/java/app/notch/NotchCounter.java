package app.notch;

import android.accessibilityservice.AccessibilityService;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

import java.lang.ref.WeakReference;

/**
 * Tracks the scroll to a page state's target page: valid only for the service, scroller, commit
 * generation and target page it was made for. count holds the failed scroll attempts.
 */
public final class NotchCounter {
    public final AccessibilityService service;
    public final WeakReference<DynamicNotchScroller> scrollerRef;
    public final long generation;
    public final int pageId;
    public int count;

    public NotchCounter(NotchState2 state, DynamicNotchScroller scroller) {
        this.service = state.service;
        this.scrollerRef = new WeakReference<>(scroller);
        this.generation = state.commitGeneration;
        this.pageId = state.targetPageId;
    }
}
