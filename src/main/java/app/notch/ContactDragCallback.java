package app.notch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Long-press drag that reorders the selected (primary) rows of a sectioned list. Rows move only
 * within the primary section; the new order is handed to the adapter's showItems once the drag
 * ends, and only when something actually moved.
 */
public final class ContactDragCallback extends ItemTouchHelper.Callback {
    public final SectionedListAdapter adapter;

    public ContactDragCallback(SectionedListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION || !adapter.isPrimaryPosition(position) || adapter.primaryItems.size() < 2) {
            return 0;
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getBindingAdapterPosition();
        int to = target.getBindingAdapterPosition();
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION
                || !adapter.isPrimaryPosition(from) || !adapter.isPrimaryPosition(to)) {
            return false;
        }
        int offset = adapter.withHeaders ? 1 : 0;
        Collections.swap(adapter.primaryItems, from - offset, to - offset);
        adapter.modified = true;
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Swiping is not enabled (no swipe flags), so this is never called.
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (adapter.modified) {
            adapter.modified = false;
            adapter.showItems(new ArrayList<>(adapter.primaryItems));
        }
    }
}
