package app.notch;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Click on one cell of a QuickItemAdapter grid: hands the adapter's mode and the cell's position
 * to the adapter's click listener.
 */
public final class QuickItemClick implements View.OnClickListener {
    public final QuickItemAdapter adapter;
    public final ViewHolderBase holder;

    public QuickItemClick(QuickItemAdapter adapter, ViewHolderBase holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        ActionRef listener = adapter.clickListener;
        int position = holder.getAdapterPosition();
        // A holder being removed or rebound has no position; the click is dropped.
        if (listener == null || position == RecyclerView.NO_POSITION) return;
        listener.onItemClick(adapter.mode, position, adapter.getItemViewType(position) == 1);
    }
}
