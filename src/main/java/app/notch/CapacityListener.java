package app.notch;

import com.zentenix.notchscreenview.customviews.SnapHorizontalScrollView;

/**
 * Kind 1 ends a backward wrap: the pager stands on the leading clone and jumps to the last of
 * {@code count} pages, which starts at {@code count * width}.
 */
public final class CapacityListener implements Runnable {
    public final SnapHorizontalScrollView scrollView;
    public final int count;
    public final int width;
    public final int kind;

    public CapacityListener(SnapHorizontalScrollView scrollView, int count, int width, int kind) {
        this.scrollView = scrollView;
        this.count = count;
        this.width = width;
        this.kind = kind;
    }

    @Override
    public void run() {
        scrollView.scrollTo(count * width, 0);
        scrollView.wrapping = false;
    }
}
