package app.notch;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Accessibility delegate of one navigation menu row: reports the row as an item of a one-column
 * collection, at its position among the rows that are not separators or the header.
 */
public final class MenuItemClickListener extends AccessibilityDelegateCompat {
    public final NavigationMenuAdapter adapter;
    public final int position;
    public final boolean isHeading;

    public MenuItemClickListener(NavigationMenuAdapter adapter, int position, boolean isHeading) {
        this.adapter = adapter;
        this.position = position;
        this.isHeading = isHeading;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        int index = position;
        for (int i = 0; i < position; i++) {
            int type = adapter.getItemViewType(i);
            // Separator (2) and header (3) rows are not counted.
            if (type == 2 || type == 3) {
                index--;
            }
        }
        info.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(
                index, 1, 1, 1, isHeading, host.isSelected()));
    }
}
