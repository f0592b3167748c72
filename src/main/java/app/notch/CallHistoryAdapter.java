/*
 * List adapter whose rows are either DateItem headers (view type 0) or call entries (view type 1).
 * Each row is inflated from a layout looked up by name through Adapter.layoutIdOf. The items list
 * is the only backing data; submitList clears it and then calls refresh.
 */
package app.notch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CallHistoryAdapter extends Adapter {
    public final ArrayList items = new ArrayList();
    public CallHistoryAdapter(NotchBinding rowCallback) {
        super(3, rowCallback);
    }

    @Override
    final public int getItemViewType(int position) {
        // The element class alone picks the type: a DateItem gives 0, and anything else, including
        // null, gives 1.
        ArrayList list = items;
        Object item = list.get(position);
        return !(item instanceof DateItem) ? 1 : 0;
    }

    @Override
    final public ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets a DateViewHolder. Every other type gets a CallItemViewHolder, which also
        // receives this adapter.
        if (viewType == 0) {
            int layoutId = Adapter.layoutIdOf(parent, "item_call_history_date");
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new DateViewHolder(view);
        }
        int layoutId = Adapter.layoutIdOf(parent, "item_user_call_history");
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new CallItemViewHolder(view, this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    final public void onBindViewHolder(ViewHolderBase holder, int position) {
        ArrayList list = items;
        Object item = list.get(position);

        if (position < list.size() - 1) {
            list.get(position + 1);
        }

        CallItemViewHolder callHolder = (CallItemViewHolder) holder;
        // 条目无法按通话记录绑定，直接抛出
        throw new ClassCastException();
    }

    @Override
    final public void submitList(List data) {
        ArrayList list = items;
        list.clear();

        Iterator iterator = data.iterator();
        // 列表不接受任何条目，有条目即抛出
        if (iterator.hasNext()) {
            throw StringFormatter.unexpectedItem(iterator);
        }
        refresh();
    }
}
