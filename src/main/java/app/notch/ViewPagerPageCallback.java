/*
 * Listens to one ViewPager2 and behaves in one of two ways chosen by mode. Mode 0 calls f() when
 * page 0 is selected and copies the scroll state into the pager's g. Any other mode ignores
 * selection and clears focus from the pager on a scroll-state change.
 */
package app.notch;

import androidx.viewpager2.widget.ViewPager2;

public final class ViewPagerPageCallback extends PageChangeListener2 {
    public final int mode;
    public final ViewPager2 pager;

    public ViewPagerPageCallback(ViewPager2 pager, int i) {
        super();
        this.mode = i;
        this.pager = pager;
    }

    @Override
    public void onPageSelected(int position) {
        switch (this.mode) {
            case 0: {
                if (position == 0) {
                    this.pager.f();
                }
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        switch (this.mode) {
            case 0: {
                ViewPager2 viewPager2 = this.pager;
                int i = viewPager2.g;
                // g is written and J() called only when the state differs, so a repeated state
                // triggers nothing.
                if (i != state) {
                    viewPager2.g = state;
                    viewPager2.w.J();
                }
                return;
            }
            default: {
                ViewPager2 viewPager2 = this.pager;
                viewPager2.clearFocus();
                if (viewPager2.hasFocus()) {
                    // 2 is View.FOCUS_FORWARD; this runs only when focus stayed inside the pager
                    // after clearFocus.
                    viewPager2.m.requestFocus(2);
                }
                return;
            }
        }
    }
}
