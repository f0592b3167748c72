package app.notch;

import android.graphics.RectF;
import android.view.View;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

/**
 * Snapshot taken for a pending popup anchor: the root it is hosted in, the notch view and the
 * anchor scroller's page current at that moment, and the notch view's bounds (filled by the
 * caller). A later pass completes the popup only if none of these changed.
 */
public final class NotchPageState {
    public final AnchorState holder;
    public final View anchor;
    public final View rootView;
    public final FlexibleRelativeLayout pageView;
    public final RectF bounds = new RectF();

    public NotchPageState(AnchorState holder, View anchor) {
        this.holder = holder;
        this.anchor = anchor;
        this.rootView = NotchOrientation.findCollapsedView();
        View anchorView = holder.anchorView;
        this.pageView = anchorView instanceof DynamicNotchScroller
                ? ((DynamicNotchScroller) anchorView).getCurrentPageView() : null;
    }
}
