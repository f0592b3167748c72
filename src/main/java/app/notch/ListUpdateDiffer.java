/*
 * Tracks the list an adapter shows and reports changes to updateCallback. submitList numbers each
 * call with generation, returns at once when the same list instance is passed again, and handles
 * clearing and first fill synchronously with a single removed or inserted range. When both the old
 * and new lists are non-null, it hands them to a DiffTask on the ExecutorService held in
 * executorHolder.primary, along with the call's generation and the done callback. readOnlyList is
 * the unmodifiable view kept alongside currentList.
 */
package app.notch;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

public final class ListUpdateDiffer {
    public static final DiffConfig EMPTY_CONFIG = new DiffConfig();
    public final CopyOnWriteArrayList listeners;
    public final DiffConfig config;
    public final NotifController updateCallback;
    public final NotchBinding executorHolder;
    /**
     * Incremented by every submitList call, including ones that change nothing.
     */
    public int generation;
    public List currentList;
    public List readOnlyList;

    public ListUpdateDiffer(NotifController listUpdateCallback, NotchBinding config) {
        this.listeners = new CopyOnWriteArrayList();
        // Starts empty while currentList is still null.
        this.readOnlyList = Collections.EMPTY_LIST;
        this.updateCallback = listUpdateCallback;
        this.executorHolder = config;
        this.config = EMPTY_CONFIG;
    }

    public final void notifyListenersThenRun(CallErrorUpdate callErrorUpdate) {
        // The copy-on-write list is iterated over a snapshot, so listeners added during this loop
        // are not visited.
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ListChangedListener listener = (ListChangedListener) it.next();
            listener.target.getClass();
        }
        if (callErrorUpdate != null) {
            callErrorUpdate.run();
        }
    }

    public final void submitList(List<?> newList, CallErrorUpdate onDone) {
        // The counter moves before any early return, so a newer call always carries a larger
        // number than an older one.
        int runGeneration = ++this.generation;

        List<?> oldList = currentList;

        // Short-circuit for same list
        if (newList == oldList) {
            if (onDone != null) {
                onDone.run();
            }
            return;
        }

        NotifController callback = updateCallback;

        if (newList == null) {
            // Clear entire list
            int countRemoved = oldList.size();
            currentList = null;
            readOnlyList = Collections.emptyList();
            callback.onItemsRemoved(0, countRemoved);
            notifyListenersThenRun(onDone);

        } else if (oldList == null) {
            // Fresh insertion
            currentList = newList;
            // unmodifiableList wraps the caller's list without copying it, so later changes to
            // newList show through readOnlyList.
            readOnlyList = Collections.unmodifiableList(newList);
            callback.onItemsInserted(0, newList.size());
            notifyListenersThenRun(onDone);

        } else {
            // Diff the two lists on the executor
            ((ExecutorService) executorHolder.primary).execute(new DiffTask(this, oldList, newList, runGeneration, onDone));
        }
    }
}
