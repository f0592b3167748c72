/*
 * Sends every adapter notification (full change, invalidation, and each range change, insert, move
 * or remove) to onChanged. Positions and counts are ignored, and onChanged acts on the target
 * according to kind.
 */
package app.notch;

import androidx.viewpager2.widget.ViewPager2;

public final class DataObserverAdapter extends DataObserver {
    public final int kind;
    public final Object target;

    public DataObserverAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged() {
        switch (kind) {
            case 0:
                ViewPager2 viewPager2 = (ViewPager2) this.target;
                // Kind 0 sets flag h on the pager and flag l on its o_3 field, and calls nothing
                // else. Any other kind casts the target to NotchSettings, so a target of the wrong
                // type throws ClassCastException.
                viewPager2.h = true;
                viewPager2.o_3.l = true;
                return;
            default:
                ((NotchSettings) this.target).handleAccessibilityPaging();
                return;
        }
    }

    @Override
    public final void onInvalidated() {
        onChanged();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public final void onItemRangeMoved(int fromPosition, int toPosition) {
        onChanged();
    }

    @Override
    public final void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }
}
