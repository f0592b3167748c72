package app.notch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The caller's recent calls on the call-end summary (CallViewHolder variant 1), one
 * item_call_history_layout row each. Like the other call history adapters it takes no call
 * records of its own: a non-empty list is rejected through StringFormatter.unexpectedItem.
 */
public final class CallHistoryAdapter3 extends Adapter {
    public final ArrayList<Object> items = new ArrayList<>();

    public CallHistoryAdapter3(NotchBinding host) {
        super(1, host);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public final ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(Adapter.resolveLayout(parent, "item_call_history_layout"), parent, false);
        return new CallerViewHolder(view, this);
    }

    @Override
    public final void onBindViewHolder(ViewHolderBase holder, int position) {
        // No call record type exists to bind, as in CallHistoryAdapter2.
        throw new ClassCastException();
    }

    /** Replaces the rows; the list is cleared first. */
    public final void updateItems(List input) {
        this.items.clear();
        Iterator iterator = input.iterator();
        if (iterator.hasNext()) {
            throw StringFormatter.unexpectedItem(iterator);
        }
        notifyDataSetChanged();
    }

    @Override
    public final void submitList(List input) {
        updateItems(input);
    }
}
