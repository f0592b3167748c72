/*
 * Shows each color held by a BorderAnimationController as a card item, with one item per entry in
 * its colors list. Each bind paints the card, enables or disables the card and its remove button
 * from the controller's featureEnabled flag, and attaches fresh click listeners. Recycling
 * detaches those listeners again.
 */
package app.notch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.telrevia.cook.R;

public final class BorderColorAdapter extends RecyclerAdapter {
   public final BorderAnimationController colorHolder;

   public BorderColorAdapter(BorderAnimationController colorHolder) {
      super();
      this.colorHolder = colorHolder;
   }

   @Override
   public int getItemCount() {
      // The count is read live from the controller's list, so the list must change before the
      // adapter is notified.
      return this.colorHolder.colors.size();
   }

   @Override
   public final void onBindViewHolder(ViewHolderBase holder, int position) {
      ColorItemHolder item = (ColorItemHolder) holder;
      BorderAnimationController colorHolder = this.colorHolder;
      // The list holds boxed Integers; unboxing a null entry would throw here.
      int color = (Integer) colorHolder.colors.get(position);
      CardView card = item.card;
      card.setCardBackgroundColor(color);
      boolean enabled = colorHolder.featureEnabled;
      card.setEnabled(enabled);
      View removeButton = item.removeButton;
      removeButton.setEnabled(enabled);
      // 0 is View.VISIBLE and 8 is View.GONE, so with three colors the remove button shows, but
      // with two it is hidden and the list cannot be shrunk from here.
      removeButton.setVisibility(colorHolder.colors.size() > 2 ? 0 : 8);
      // The last argument is 0 for the card and 1 for the remove button, so one listener class
      // serves both views.
      card.setOnClickListener(new ColorClickListener(this, item, 0));
      removeButton.setOnClickListener(new ColorClickListener(this, item, 1));
   }

   @Override
   public final ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
      return new ColorItemHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_border_animation_color, parent, false));
   }

   @Override
   public final void onViewRecycled(ViewHolderBase holder) {
      ColorItemHolder item = (ColorItemHolder) holder;
      // Clearing both listeners drops their references to this adapter and the old holder until
      // the next bind sets new ones.
      item.card.setOnClickListener(null);
      item.removeButton.setOnClickListener(null);
   }
}
