package app.notch;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Subclasses supply the count, creation and binding. The view type defaults to 0, item ids to -1,
 * and the recycle hook does nothing. Change notices (notifyDataSetChanged, notifyItem*) are the
 * library adapter's, so the RecyclerView or ViewPager2 it is set on hears them.
 */
public abstract class RecyclerAdapter extends RecyclerView.Adapter<ViewHolderBase> {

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
}
