package app.notch;

import com.zentenix.notchscreenview.customviews.SnapHorizontalScrollView;

/**
 * Kind 0 retries {@code snapToPage(value)} once the pager has a width and pages; kind 1 ends a
 * forward wrap: the pager stands on the trailing clone and jumps to page 0, which starts at
 * {@code value} (one page width).
 */
public final class PageSnapRunnable implements Runnable {
    public final SnapHorizontalScrollView scrollView;
    public final int value;
    public final int kind;

    public PageSnapRunnable(SnapHorizontalScrollView scrollView, int value, int kind) {
        this.scrollView = scrollView;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            scrollView.snapToPage(value);
        } else {
            scrollView.scrollTo(value, 0);
            scrollView.wrapping = false;
        }
    }
}
