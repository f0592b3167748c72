/*
 * Keeps a ScrollingPagerIndicator in step with a ViewPager2 held by NotchSettings. Scroll offsets
 * go straight to the indicator. When the scroll state changes while the first page is selected,
 * the dot count and current position are reloaded from the adapter and the pager.
 */
package app.notch;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

public final class PagerIndicatorListener extends PageChangeListener2 {
    public final NotchSettings pagerHost;
    public final ScrollingPagerIndicator indicator;
    /**
     * True at construction and whenever page 0 is selected; false after any other page is
     * selected.
     */
    public boolean settled;

    public PagerIndicatorListener(NotchSettings pagerHost, ScrollingPagerIndicator indicator) {
        this.pagerHost = pagerHost;
        this.indicator = indicator;
        this.settled = true;
    }

    @Override
    public final void onPageSelected(int position) {
        this.settled = position == 0;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.pagerHost.getClass();
        // Clamps the offset to 0..1, so 1.3 becomes 1 and -0.2 becomes 0. NaN fails both tests and
        // passes through unchanged.
        float clamped = positionOffset < 0.0f ? 0.0f :
                !(positionOffset > 1.0f) ? positionOffset : 1.0f;
        this.indicator.e(position, clamped);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        if (this.settled) {
            // primary and tertiary are cast to the adapter and the pager, so they must hold those
            // types or a ClassCastException follows.
            int itemCount = ((RecyclerView.Adapter) this.pagerHost.primary).getItemCount();
            this.indicator.setDotCount(itemCount);
            this.indicator.setCurrentPosition(((ViewPager2) this.pagerHost.tertiary).getCurrentItem());
        }
    }
}
