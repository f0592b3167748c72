package app.notch;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Behavior that keeps a top/bottom offset on its child: the offset is set relative to where the
 * child was last laid out and is applied again after every layout.
 */
public abstract class CoordinatorBehavior extends CoordinatorLayout.Behavior<View> {
    private View child;
    private int layoutTop;
    private int offsetTop;
    /** An offset set before the first layout, applied once the child is laid out. */
    private int pendingOffsetTop;

    public CoordinatorBehavior() {
    }

    /** The argument is not used. */
    public CoordinatorBehavior(int ignored) {
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        layoutChild(parent, child, layoutDirection);
        this.child = child;
        this.layoutTop = child.getTop();
        applyOffset();
        if (pendingOffsetTop != 0) {
            setTopAndBottomOffset(pendingOffsetTop);
            pendingOffsetTop = 0;
        }
        return true;
    }

    public void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
    }

    /** True when the offset changed. */
    public boolean setTopAndBottomOffset(int offset) {
        if (child == null) {
            pendingOffsetTop = offset;
            return false;
        }
        if (offsetTop == offset) {
            return false;
        }
        offsetTop = offset;
        applyOffset();
        return true;
    }

    public int getTopAndBottomOffset() {
        return child != null ? offsetTop : 0;
    }

    private void applyOffset() {
        child.offsetTopAndBottom(offsetTop - (child.getTop() - layoutTop));
    }
}
