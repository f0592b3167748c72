package app.notch;

import androidx.viewpager2.widget.ViewPager2;

import com.zentenix.notchscreenview.customClockViews.AnalogClock;
import com.zentenix.notchscreenview.customClockViews.DigitalClock;

/**
 * Page selection of the pagers: kind 0 the analog clock faces, 2 the feature guide, 3 the multi
 * notification pager, 4 the digital clock pages.
 */
public final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final int kind;
    public final Object owner;

    public PageChangeCallback(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onPageSelected(int position) {
        switch (kind) {
            case 0: {
                AnalogClock clock = (AnalogClock) owner;
                clock.selectedPage = position;
                AnalogClock.refreshVisibility(clock);
                return;
            }
            case 2:
                ((FeatureRoute) owner).updateNavigationButtons(position);
                return;
            case 3: {
                MultiNotifPage page = (MultiNotifPage) owner;
                page.selectedIndex = position;
                int count = page.adapter == null ? 0 : page.adapter.getItemCount();
                page.updateDots(count, position);
                page.updateArrows(position, count);
                // Large-icon state follows the selected item; a failure goes to the host.
                if (page.canShow()) {
                    page.showItem(new ActionRef(this, 3), new ErrorDispatcher(this, 6));
                }
                return;
            }
            default:
                ((DigitalClock) owner).selectedIndex = position;
        }
    }
}
