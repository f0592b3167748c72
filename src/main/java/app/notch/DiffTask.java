package app.notch;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Diffs a differ's old and new list off the main thread, then on the main thread installs the new
 * list and dispatches the changes, unless a later submitList has moved the generation on.
 */
public final class DiffTask implements Runnable {
    public final ListUpdateDiffer differ;
    public final List oldItems;
    public final List newItems;
    public final int generation;
    public final CallErrorUpdate onDone;

    public DiffTask(ListUpdateDiffer differ, List oldItems, List newItems, int generation, CallErrorUpdate onDone) {
        this.differ = differ;
        this.oldItems = oldItems;
        this.newItems = newItems;
        this.generation = generation;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        // isSameItem, isContentSame and checkPairNonNull read only the target, this task.
        final ResidentInputHandler items = new ResidentInputHandler(this, 0);
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return items.isSameItem(oldItemPosition, newItemPosition);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return items.isContentSame(oldItemPosition, newItemPosition);
            }

            @Override
            public Object getChangePayload(int oldItemPosition, int newItemPosition) {
                items.checkPairNonNull(oldItemPosition, newItemPosition);
                return null;
            }
        });
        differ.config.execute(new Runnable() {
            @Override
            public void run() {
                if (differ.generation != generation) return;
                differ.currentList = newItems;
                differ.readOnlyList = Collections.unmodifiableList(newItems);
                result.dispatchUpdatesTo((RecyclerView.Adapter) differ.updateCallback.target);
                differ.notifyListenersThenRun(onDone);
            }
        });
    }
}
