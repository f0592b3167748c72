/*
 * Callbacks for data changes. Subclasses must implement onChanged. The other methods do nothing by
 * default, except onItemRangeChanged, which forwards to onInvalidated.
 */
package app.notch;

public abstract class DataObserver {

    public abstract void onChanged();

    public void onInvalidated() {
    }

    public void onItemRangeChanged(int positionStart, int itemCount) {
        onInvalidated();
    }

    public void onItemRangeInserted(int positionStart, int itemCount) {
    }

    public void onItemRangeMoved(int fromPosition, int toPosition) {
    }

    public void onItemRangeRemoved(int positionStart, int itemCount) {
    }

    public void onStateChanged() {
    }
}
