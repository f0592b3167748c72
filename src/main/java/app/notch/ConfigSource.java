package app.notch;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Holds one value for its owner, chosen by kind: kind 4 an InputContentInfo being committed, a
 * path listener its shape state, a pager's NotchSettings the backward page action.
 */
public final class ConfigSource {
    public final Object value;
    /** The same object as value, under the name the shape path listener reads. */
    public final Object stateHolder;
    public final int kind;

    public ConfigSource(Object value, int kind) {
        this.value = value;
        this.stateHolder = value;
        this.kind = kind;
    }

    /**
     * Moves the pager one page back; the counterpart of HostBridge's forward action. The page
     * moves only while user input is enabled, but the action reports itself handled either way.
     */
    public boolean perform(View view) {
        int previousItem = ((ViewPager2) view).getCurrentItem() - 1;
        ViewPager2 viewPager2 = (ViewPager2) ((NotchSettings) this.value).tertiary;
        if (viewPager2.isUserInputEnabled()) {
            viewPager2.setCurrentItem(previousItem, true);
        }
        return true;
    }
}
