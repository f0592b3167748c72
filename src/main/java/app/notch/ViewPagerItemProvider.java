/*
 * An item-view provider tied to a ViewPager2 that resolves each view through the base provider's
 * own lookup.
 */
package app.notch;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public final class ViewPagerItemProvider extends ItemViewProviderBase {
    public final ViewPager2 pager;

    public ViewPagerItemProvider(ViewPager2 viewPager2) {
        super();
        this.pager = viewPager2;
    }

    @Override
    public final View getItemView(androidx.recyclerview.widget.a target) {
        Object state = this.pager.q.e;
        return super.getItemView(target);
    }
}
