package app.notch;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.zentenix.notchscreenview.customviews.SnapHorizontalScrollView;

/**
 * Runs once after the pager's pages are sized: puts a clone of the last page in front and a clone
 * of the first page behind them (the wrap-around slots), then scrolls to the current page.
 */
public final class PageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener, Runnable {
    public final SnapHorizontalScrollView scrollView;
    public final LinearLayout contentLayout;
    public final int width;

    public PageLayoutListener(SnapHorizontalScrollView scrollView, LinearLayout contentLayout, int width) {
        this.scrollView = scrollView;
        this.contentLayout = contentLayout;
        this.width = width;
    }

    @Override
    public void onGlobalLayout() {
        contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int count = contentLayout.getChildCount();
        if (count > 0 && scrollView.leadingView == null) {
            View first = contentLayout.getChildAt(0);
            View last = contentLayout.getChildAt(count - 1);
            ClonePageView leading = new ClonePageView(contentLayout.getContext(), last);
            ClonePageView trailing = new ClonePageView(contentLayout.getContext(), first);
            contentLayout.addView(leading, 0, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            contentLayout.addView(trailing, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            scrollView.leadingView = leading;
            scrollView.trailingView = trailing;
        }
        // The new slots are measured on the next layout pass, so the scroll waits for it.
        scrollView.post(this);
    }

    @Override
    public void run() {
        scrollView.scrollTo((scrollView.currentPage + 1) * width, 0);
        scrollView.layoutSettled = true;
        scrollView.updateIndicator();
    }
}
