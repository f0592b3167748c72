/*
 * Sizes and places a scrolling content view beneath an AppBarLayout inside a CoordinatorLayout.
 * onMeasureChild adds the header's total scroll range to the child's height. layoutChild places
 * the child just below the header's bottom edge. getOverlapOffset turns the header's current
 * scroll state into an upward shift limited by scrollRange, and layoutChild applies that shift.
 * The two Rect fields are reused scratch buffers for layoutChild, and childOffset records the gap
 * between the laid-out child and the header.
 */
package app.notch;

import androidx.core.view.WindowInsetsCompat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.search.SearchBar;

import java.util.WeakHashMap;

public abstract class HeaderScrollingBehavior extends CoordinatorBehavior {
    /**
     * Scratch rectangle reused by layoutChild for the area below the header, so no Rect is
     * allocated per layout pass.
     */
    public final Rect layoutRect = new Rect();
    public final Rect gravityRect = new Rect();
    /**
     * Distance from the header's bottom to the child's unshifted top, set by layoutChild and reset
     * to 0 when no header is found.
     */
    public int childOffset = 0;
    /**
     * Upper bound, in pixels, of the upward overlap; while it is 0, getOverlapOffset returns 0 and
     * the child is not shifted.
     */
    public int scrollRange;

    public HeaderScrollingBehavior() {}

    public HeaderScrollingBehavior(int ignored) {
        super(0);
    }

    @Override
    public final boolean onMeasureChild(CoordinatorLayout coordinatorLayout, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec) {
        AppBarLayout headerLayout;
        int childLpHeight = child.getLayoutParams().height;
        // Only MATCH_PARENT (-1) and WRAP_CONTENT (-2) heights are handled; a fixed height, or no
        // AppBarLayout from the lookup, returns false so the coordinator measures the child
        // itself.
        if ((childLpHeight != -1 && childLpHeight != -2) || (headerLayout = AppBarLayout.ScrollingViewBehavior.z(coordinatorLayout.j(child))) == null) {
            return false;
        }
        int availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec);
        // A spec size of 0 falls back to the coordinator's current height; otherwise two inset
        // values are added, but only when the header fits system windows and insets exist.
        if (availableHeight > 0) {
            WeakHashMap weakHashMap = ViewCompat.a;
            if (headerLayout.getFitsSystemWindows()) {
                WindowInsetsCompat insets = coordinatorLayout.getLastWindowInsets();
                if (insets != null) {
                    availableHeight += insets.d() + insets.a();
                }
            }
        } else {
            availableHeight = coordinatorLayout.getHeight();
        }
        // Worked example: spec size 1000, total scroll range 200 and header height 300 give 1200,
        // then 900 for an ordinary behavior; a SearchBar behavior keeps 1200 and is instead
        // translated up by 300.
        int availableHeight2 = availableHeight + headerLayout.getTotalScrollRange();
        int headerHeight = headerLayout.getMeasuredHeight();
        if (this instanceof SearchBar.ScrollingViewBehavior) {
            child.setTranslationY(-headerHeight);
        } else {
            child.setTranslationY(0.0f);
            availableHeight2 -= headerHeight;
        }
        // MATCH_PARENT measures EXACTLY (1073741824) to the computed height, while WRAP_CONTENT
        // measures AT_MOST (Integer.MIN_VALUE) it.
        coordinatorLayout.r(parentWidthMeasureSpec, widthUsed, View.MeasureSpec.makeMeasureSpec(availableHeight2, childLpHeight == -1 ? 1073741824 : Integer.MIN_VALUE), child);
        return true;
    }

    @Override
    public final void layoutChild(CoordinatorLayout coordinatorLayout, View view, int layoutDirection) {
        View dependency = AppBarLayout.ScrollingViewBehavior.z(coordinatorLayout.j(view));
        if (dependency != null) {
            CoordinatorLayoutParams lp = (CoordinatorLayoutParams) view.getLayoutParams();
            int left = coordinatorLayout.getPaddingLeft() + lp.leftMargin;
            int top = dependency.getBottom() + lp.topMargin;
            int right = (coordinatorLayout.getWidth() - coordinatorLayout.getPaddingRight()) - lp.rightMargin;
            int parentHeight = coordinatorLayout.getHeight();
            // The bottom is the parent's height plus the header's bottom, so the available
            // rectangle reaches below the visible parent area instead of ending at it.
            int bottom = ((parentHeight + dependency.getBottom()) - coordinatorLayout.getPaddingBottom()) - lp.bottomMargin;
            Rect rect = this.layoutRect;
            rect.set(left, top, right, bottom);
            WindowInsetsCompat insets = coordinatorLayout.getLastWindowInsets();
            if (insets != null) {
                WeakHashMap weakHashMap = ViewCompat.a;
                // Horizontal insets narrow the rectangle only when the coordinator fits system
                // windows and the child does not.
                if (coordinatorLayout.getFitsSystemWindows() && !view.getFitsSystemWindows()) {
                    rect.left += insets.b();
                    rect.right -= insets.c();
                }
            }
            int childGravity = lp.gravity;
            if (childGravity == 0) {
                // 8388659 is Gravity.TOP | Gravity.START, the default when no gravity is
                // set.
                childGravity = 8388659;
            }
            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            Rect rect2 = this.gravityRect;
            // Gravity positions the measured child inside rect and writes the result into
            // gravityRect, resolving START and END from layoutDirection.
            Gravity.apply(childGravity, childWidth, childHeight, rect, rect2, layoutDirection);
            int overlapOffset = getOverlapOffset(dependency);
            // Subtracting the overlap from both edges keeps the child's height and moves it up
            // over the header.
            view.layout(rect2.left, rect2.top - overlapOffset, rect2.right, rect2.bottom - overlapOffset);
            // Taken from the unshifted top, so the overlap is not part of this value.
            this.childOffset = rect2.top - dependency.getBottom();
            return;
        }
        // Without a header the child is handed to the coordinator's q call and no offset is kept.
        coordinatorLayout.q(view, layoutDirection);
        this.childOffset = 0;
    }

    public final int getOverlapOffset(View dependency) {
        float ratio = 0.0f;
        if (this.scrollRange == 0) {
            return 0;
        }
        if (dependency instanceof AppBarLayout) {
            AppBarLayout appBarLayout = (AppBarLayout) dependency;
            int range = appBarLayout.getTotalScrollRange();
            int preScrollRange = appBarLayout.getDownNestedPreScrollRange();
            LayoutBehavior behavior = ((CoordinatorLayoutParams) appBarLayout.getLayoutParams()).behavior;
            int currentOffset = 0;
            if (behavior instanceof AppBarLayout.BaseBehavior) {
                currentOffset = ((AppBarLayout.BaseBehavior) behavior).y();
            }
            // The ratio is computed only when there is no pre-scroll range or range plus the
            // current offset exceeds it; otherwise it stays 0 and no overlap results.
            if (preScrollRange == 0 || range + currentOffset > preScrollRange) {
                int more = range - preScrollRange;
                if (more != 0) {
                    // Example: range 300, pre-scroll 100 and offset -100 give 200 > 100, more 200,
                    // ratio -0.5 + 1 = 0.5; a zero difference leaves ratio 0 instead of dividing
                    // by zero.
                    ratio = ((float) currentOffset / more) + 1.0f;
                }
            }
        }
        // The product is truncated toward zero, then passed to clampInt with bounds 0 and
        // scrollRange; with scrollRange 80 and ratio 0.5 this yields 40.
        return ActivityPolicy.clampInt((int) (this.scrollRange * ratio), 0, this.scrollRange);
    }
}
