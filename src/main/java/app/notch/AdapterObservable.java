/*
 * Broadcasts adapter data changes to every registered observer by calling the matching
 * DataObserver callback with the position and count it was given. Each registered observer is cast
 * to DataObserver, so registering any other kind of observer fails with a ClassCastException on
 * the first dispatch.
 */
package app.notch;

import android.database.Observable;

public final class AdapterObservable extends Observable {
    public AdapterObservable() {
    }

    public final boolean hasObservers() {
        return !this.mObservers.isEmpty();
    }

    public final void dispatchChanged() {
        // The loop runs from the last observer to the first, as do the other dispatch methods
        // here. An observer that unregisters itself during its callback therefore does not shift
        // the observers still waiting to be visited.
        for (int size = this.mObservers.size() - 1; size >= 0; size--) {
            ((DataObserver) this.mObservers.get(size)).onChanged();
        }
    }

    /**
     * An invalidation is delivered through onStateChanged rather than onChanged.
     */
    public final void dispatchInvalidated() {
        for (int size = this.mObservers.size() - 1; size >= 0; size--) {
            ((DataObserver) this.mObservers.get(size)).onStateChanged();
        }
    }

    public final void notifyItemRangeRemoved(int position, int i) {
        for (int size = this.mObservers.size() - 1; size >= 0; size--) {
            ((DataObserver) this.mObservers.get(size)).onItemRangeRemoved(position, i);
        }
    }

    public final void notifyItemRangeChanged(int position, int i) {
        for (int size = this.mObservers.size() - 1; size >= 0; size--) {
            ((DataObserver) this.mObservers.get(size)).onItemRangeChanged(position, i);
        }
    }

    public final void notifyItemRangeInserted(int position, int i) {
        for (int size = this.mObservers.size() - 1; size >= 0; size--) {
            ((DataObserver) this.mObservers.get(size)).onItemRangeInserted(position, i);
        }
    }

    public final void notifyItemMoved(int position, int i) {
        for (int size = this.mObservers.size() - 1; size >= 0; size--) {
            ((DataObserver) this.mObservers.get(size)).onItemRangeMoved(position, i);
        }
    }
}
