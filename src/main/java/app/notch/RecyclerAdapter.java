package app.notch;

import android.view.ViewGroup;

/**
 * Subclasses supply the count, creation and binding. The view type defaults to 0, item ids to -1,
 * and the attach, detach and recycle hooks do nothing.
 */
public abstract class RecyclerAdapter {
    public final AdapterObservable observable = new AdapterObservable();
    public boolean hasStableIds = false;
    public int version = 1;

    abstract public int getItemCount();

    abstract public ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType);

    abstract public void onBindViewHolder(ViewHolderBase holder, int position);
    public int getItemViewType(int position) {
        return 0;
    }

    public long getItemId(int position) {
        return -1L;
    }

    public void onViewRecycled(ViewHolderBase holder) {
    }

    public void onViewAttached(ViewHolderBase holder) {
    }

    public void onViewDetached(ViewHolderBase holder) {
    }

    public final void notifyDataSetChanged() {
        this.observable.dispatchChanged();
    }

    /**
     * A single item is reported as a range of length one starting at position.
     */
    public final void notifyItemChanged(int position) {
        this.observable.notifyItemRangeChanged(position, 1);
    }
}
