package app.notch;

import android.view.MotionEvent;
import android.view.View;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

/**
 * The touch view over one side window's icon square. A press marks the side pending, which dims
 * the notch; a release taps the side's island page, or scrolls to it first.
 */
public final class TouchListener2 implements View.OnTouchListener {
    public final SideWindowManager manager;
    public final int side;

    public TouchListener2(SideWindowManager manager, int side) {
        this.manager = manager;
        this.side = side;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        SideWindowManager manager = this.manager;
        if (manager.closed) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                manager.pendingSide = this.side;
                manager.updateNotch();
                return true;
            case MotionEvent.ACTION_UP: {
                view.performClick();
                FlexibleRelativeLayout layout = manager.sideWindows[this.side].islandLayout;
                DynamicNotchScroller scroller = AppHolder.getScroller();
                if (layout != null && scroller != null) {
                    // Up to three animation frames are spent reaching the page before the tap.
                    manager.tapOrScrollTo(scroller, layout, 3);
                }
                manager.onSideTouchEnd(this.side);
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                manager.onSideTouchEnd(this.side);
                return true;
            default:
                return true;
        }
    }
}
