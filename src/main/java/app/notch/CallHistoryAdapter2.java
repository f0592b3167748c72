/*
 * Adapter for a call-history list that mixes date headers with call entries, each with its own
 * view type and holder.
 */
package app.notch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CallHistoryAdapter2 extends Adapter {
   public final ArrayList<Object> items = new ArrayList<>();

   public CallHistoryAdapter2(NotchBinding host) {
      super(2, host);
   }

   @Override
   public final int getItemViewType(int position) {
      // DateItem entries get view type 0 and everything else type 1. onCreateViewHolder maps 0 to
      // the item_call_history_date layout with a DateViewHolder, and 1 to item_call_history_layout
      // with a CallLogViewHolder that also receives this adapter.
      return this.items.get(position) instanceof DateItem ? 0 : 1;
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public final ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
      String layoutName = viewType == 0 ? "item_call_history_date" : "item_call_history_layout";
      View view = LayoutInflater.from(parent.getContext())
         .inflate(Adapter.resolveLayout(parent, layoutName), parent, false);
      if (viewType == 0) {
         return new DateViewHolder(view);
      }
      return new CallLogViewHolder(view, this);
   }

   @Override
   public final void onBindViewHolder(ViewHolderBase holder, int position) {
      ArrayList<Object> items = this.items;
      Object item = items.get(position);
      if (position < items.size() - 1) {
         items.get(position + 1);
      }
      CallLogViewHolder callHolder = (CallLogViewHolder) holder;
      // Binding always fails: a null item throws NullPointerException, any other a ClassCastException.
      if (item == null) {
         throw new NullPointerException();
      }
      throw new ClassCastException();
   }

   @Override
   public final void submitList(List input) {
      // items is cleared first. An empty input then triggers notifyDataSetChanged, while a
      // non-empty one throws the exception that StringFormatter.unexpectedItem builds from its
      // iterator.
      this.items.clear();
      Iterator iterator = input.iterator();
      if (!iterator.hasNext()) {
         notifyDataSetChanged();
      } else {
         throw StringFormatter.unexpectedItem(iterator);
      }
   }
}
