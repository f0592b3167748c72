/*
 * Click handler for rows of a BluetoothIconAdapter: kind 0 selects the clicked row, and any other
 * kind deletes the row's file from disk and from the list. Both kinds read the row position from
 * the ItemHolder at click time. They then keep the adapter's selectedIndex, its listener and the
 * RecyclerView change notifications in step.
 */
package app.notch;

import android.view.View;

import java.io.File;
import java.util.ArrayList;

public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final BluetoothIconAdapter owner;
    public final ItemHolder itemSource;

    public ItemClickListener(BluetoothIconAdapter iconAdapter, ItemHolder holder, int kind) {
        this.kind = kind;
        this.owner = iconAdapter;
        this.itemSource = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                BluetoothIconAdapter iconAdapter = this.owner;
                iconAdapter.getClass();
                int position = this.itemSource.getBindingAdapterPosition();
                // -1 is RecyclerView.NO_POSITION, returned while the holder is not bound, so such
                // clicks are ignored. Clicking the row that is already selected also does nothing.
                if (position != -1) {
                    ArrayList arrayList = iconAdapter.items;
                    if (position < arrayList.size() && position != iconAdapter.selectedIndex) {
                        int previousIndex = iconAdapter.selectedIndex;
                        iconAdapter.selectedIndex = position;
                        // The old index is range-checked because selectedIndex may not point into
                        // the list, and only a valid old row is redrawn.
                        if (previousIndex >= 0 && previousIndex < arrayList.size()) {
                            iconAdapter.notifyItemChanged(previousIndex);
                        }
                        iconAdapter.notifyItemChanged(position);
                        Object item = arrayList.get(position);
                        iconAdapter.listener.storeValueAndShow(position, item);
                        return;
                    }
                    return;
                }
                return;
            default:
                BluetoothIconAdapter iconAdapter2 = this.owner;
                iconAdapter2.getClass();
                int position2 = this.itemSource.getBindingAdapterPosition();
                if (position2 >= 0) {
                    ArrayList arrayList2 = iconAdapter2.items;
                    if (position2 >= arrayList2.size() || !(arrayList2.get(position2) instanceof File)) {
                        return;
                    }
                    File file = (File) arrayList2.get(position2);
                    // The list changes only after a successful delete: a missing file, a failed
                    // delete or an exception leaves the items and the selection unchanged.
                    try {
                        if (!file.exists()) {
                            return;
                        }
                        if (!file.delete()) {
                            return;
                        }
                    } catch (Exception e) {
                        return;
                    }
                    arrayList2.remove(position2);
                    int selected = iconAdapter2.selectedIndex;
                    boolean wasSelected = position2 == selected;
                    // Selection follows its item. Deleting the selected row resets selection to 0,
                    // and deleting a row before it shifts it down; for example, with 3 selected
                    // and row 1 deleted, selection becomes 2.
                    if (wasSelected) {
                        iconAdapter2.selectedIndex = 0;
                    } else if (position2 < selected) {
                        iconAdapter2.selectedIndex = selected - 1;
                    }
                    iconAdapter2.selectedIndex = Math.max(iconAdapter2.selectedIndex, 0);
                    // When selectedIndex lands past the end, as after deleting the only item, the
                    // listener gets a null item.
                    Object selectedItem = iconAdapter2.selectedIndex < arrayList2.size() ? arrayList2.get(iconAdapter2.selectedIndex) : null;
                    iconAdapter2.listener.storeValueAndShow(iconAdapter2.selectedIndex, selectedItem);
                    iconAdapter2.notifyItemRemoved(position2);
                    // Rows after the removed one each moved up a position, so they are rebound
                    // from position2 to the end.
                    if (position2 < arrayList2.size()) {
                        iconAdapter2.notifyItemRangeChanged(position2, arrayList2.size() - position2);
                    }
                    if (wasSelected) {
                        iconAdapter2.notifyItemChanged(0);
                        iconAdapter2.recyclerView.post(new DeferredAction(iconAdapter2, 13));
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
