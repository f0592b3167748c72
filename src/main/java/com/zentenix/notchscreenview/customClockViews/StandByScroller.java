package com.zentenix.notchscreenview.customClockViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import app.notch.CapsuleTextListener;
import app.notch.OnPageChangedListener;

/**
 * Horizontal pager of the standby sub-pages: each child is one page as wide as the view. A drag
 * moves the pages, and on release they snap to the nearest page. The scroll listener hears when a
 * drag starts and ends, and the page listener when the current page changes.
 */
public class StandByScroller extends FrameLayout {
    /** Page shown when nothing else is stored. */
    public static int defaultPage = 0;

    public final OverScroller scroller;
    public CapsuleTextListener scrollListener;
    public OnPageChangedListener pageMarker;
    public int currentPage = defaultPage;
    /** Drag distance from the current page, in pixels (positive drags toward the next page). */
    public int pageOffset;
    /** Offset that an animation started by animateTo heads for. */
    public int pendingOffset;
    public boolean dragging;
    public boolean snapEnabled = true;
    public boolean digital = true;
    public final int touchSlop;
    public float downX;
    public float lastX;

    public StandByScroller(Context context) {
        this(context, null);
    }

    public StandByScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scroller = new OverScroller(context);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.pageMarker = listener;
    }

    public int getPageCount() {
        return getChildCount();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, i * width + width, height);
        }
        if (!scroller.computeScrollOffset()) {
            scrollTo(currentPage * width + pageOffset, 0);
        }
    }

    /** Moves to the page without animation; an index outside the pages is clamped. */
    public void scrollToPage(int page) {
        int count = getPageCount();
        int target = count == 0 ? 0 : Math.max(0, Math.min(count - 1, page));
        scroller.abortAnimation();
        pageOffset = pendingOffset = 0;
        dragging = false;
        boolean changed = target != currentPage;
        currentPage = target;
        scrollTo(target * getWidth(), 0);
        if (changed) {
            notifyPageChanged();
        }
    }

    /** Animates from where the pages are now back to the current page. */
    public void snapToCurrentPage() {
        int target = currentPage * getWidth();
        scroller.abortAnimation();
        scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 250);
        pageOffset = 0;
        postInvalidateOnAnimation();
    }

    /** Animates to the given offset from the current page. */
    public void animateTo(int offset) {
        pendingOffset = offset;
        int target = currentPage * getWidth() + offset;
        scroller.abortAnimation();
        scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 250);
        postInvalidateOnAnimation();
    }

    /** Moves on by step pages, wrapping past the last page to the first. */
    public void advance(int step) {
        int count = getPageCount();
        if (count < 2 || dragging) {
            return;
        }
        currentPage = Math.floorMod(currentPage + step, count);
        pageOffset = pendingOffset = 0;
        snapToCurrentPage();
        notifyPageChanged();
    }

    /** Digital pages keep their content at the start; analog pages center it under the dial. */
    public void updatePageStyle(boolean digital) {
        this.digital = digital;
        int gravity = digital ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (params.gravity != gravity) {
                params.gravity = gravity;
                child.setLayoutParams(params);
            }
        }
    }

    public void notifyPageChanged() {
        OnPageChangedListener listener = pageMarker;
        if (listener != null) {
            listener.onPageChanged(currentPage);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = event.getX();
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getX() - downX) > touchSlop && getPageCount() > 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                return getPageCount() > 1;
            case MotionEvent.ACTION_MOVE: {
                if (!dragging) {
                    dragging = true;
                    scroller.abortAnimation();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (scrollListener != null) {
                        scrollListener.onSlotVisibilityChanged(currentPage, true);
                    }
                }
                int max = Math.max(0, (getPageCount() - 1) * width);
                int x = Math.max(0, Math.min(max, getScrollX() + Math.round(lastX - event.getX())));
                lastX = event.getX();
                scrollTo(x, 0);
                pageOffset = x - currentPage * width;
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (dragging && width > 0) {
                    dragging = false;
                    // More than a third of a page moves on; less springs back.
                    int page = currentPage;
                    if (pageOffset > width / 3) {
                        page++;
                    } else if (pageOffset < -width / 3) {
                        page--;
                    }
                    page = Math.max(0, Math.min(getPageCount() - 1, page));
                    boolean changed = page != currentPage;
                    currentPage = page;
                    snapToCurrentPage();
                    if (scrollListener != null) {
                        scrollListener.onSlotVisibilityChanged(currentPage, false);
                    }
                    if (changed) {
                        notifyPageChanged();
                    }
                }
                return true;
            }
            default:
                return super.onTouchEvent(event);
        }
    }
}
