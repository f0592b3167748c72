/*
 * Runnable that moves a pager carousel forward or finishes it. With kind 0 it advances the
 * carousel's ViewPager2 by one page with smooth scrolling, or runs the carousel's pending callback
 * once the last page is shown. Any other kind runs that callback at once. The callback never runs
 * once the carousel is marked released.
 */
package app.notch;

import androidx.viewpager2.widget.ViewPager2;

public final class AutoAdvanceTask implements Runnable {
    public final int kind;
    public final FeatureRoute carousel;

    public AutoAdvanceTask(FeatureRoute carousel, int kind) {
        this.kind = kind;
        this.carousel = carousel;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // 翻到下一页；已在最后一页时执行结束回调。
                FeatureRoute carousel = this.carousel;
                ViewPager2 pager = (ViewPager2) carousel.target;
                int next = pager.getCurrentItem() + 1;
                // Example: with 3 items and page 2 showing, next is 3, which is not below 3, so
                // the end path runs.
                if (next < ((GuideAdapter) carousel.owner).getItemCount()) {
                    pager.setCurrentItem(next, true);
                    return;
                } else {
                    if (!carousel.released) {
                        ((Runnable) carousel.pending).run();
                        return;
                    }
                    return;
                }
            default:
                FeatureRoute carousel2 = this.carousel;
                if (!carousel2.released) {
                    ((Runnable) carousel2.pending).run();
                    return;
                }
                return;
        }
    }
}
