/*
 * Supplier whose get() branches on kind. Kind 0 treats source as a MediaSessionTracker, ensures
 * its owner and returns the static MediaSessionTracker.tag. Any other kind treats source as a
 * DynamicNotchScroller and returns whether NotchViewRegistry reports its overlay visible.
 */
package app.notch;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

import java.util.function.Supplier;

public final class DeferredValue implements Supplier {
    public final int kind;

    public final Object source;

    public DeferredValue(Object source,int kind) {
        this.kind = kind;
        this.source = source;
    }


    @Override
    public final Object get() {
        switch (kind) {
            default:
                DynamicNotchScroller scroller = (DynamicNotchScroller) source;
                NotifController listener = scroller.interactionHost;
                // getClass() serves only as a null check: a missing interactionHost throws
                // NullPointerException here.
                listener.getClass();
                return NotchViewRegistry.isOverlayVisible(scroller);
            case 0:
                MediaSessionTracker tracker = (MediaSessionTracker) source;
                tracker.ensureOwner();
                return MediaSessionTracker.tag;
        }
    }
}
