/*
 * A RecyclerView adapter that shows SIM subscriptions, one row each with a name, a SIM icon and an
 * optional number. Row clicks go to a ClickDispatcher3 tied to this adapter and the clicked
 * holder. Colors and icon ids are resolved once in the constructor, using the theme flag.
 */
package app.notch;

import android.app.Activity;
import android.telephony.SubscriptionInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import cook.feature.calls.ui.CallActionWindows;

public final class SimAdapter extends RecyclerAdapter {
    public final ArrayList subscriptions;
    public Activity activity;
    public ActionRef listener;
    public final int secondaryColor;
    public final int sim1Icon;
    public final int sim2Icon;
    public final int primaryColor;

    public SimAdapter(
            final Activity activity,
            final ArrayList subscriptions,
            final boolean darkTheme,
            final ActionRef listener
    ) {
        this.activity = activity;
        // The list is copied, so later changes to the caller's list do not change the rows or
        // getItemCount.
        this.subscriptions = new ArrayList(subscriptions);
        this.listener = listener;
        // The theme picks the color names: white variants when dark, black otherwise; the 50
        // variant colors the number.
        this.primaryColor = CallActionWindows.getColor2(activity, darkTheme ? "white" : "black");
        this.secondaryColor = CallActionWindows.getColor2(activity, darkTheme ? "white_50" : "black_50");
        this.sim1Icon = CallActionWindows.getRequiredResourceId(activity, "drawable", "sim_1");
        this.sim2Icon = CallActionWindows.getRequiredResourceId(activity, "drawable", "sim_2");
    }

    @Override
    public int getItemCount() {
        return this.subscriptions.size();
    }

    @Override
    public final void onBindViewHolder(final ViewHolderBase viewHolder, final int position) {
        final SimViewHolder holder = (SimViewHolder) viewHolder;
        final SubscriptionInfo subscriptionInfo = (SubscriptionInfo) this.subscriptions.get(position);
        CharSequence charSequence;
        if ((charSequence = subscriptionInfo.getDisplayName()) == null) {
            // A null display name falls back to a 1-based label, so position 0 shows SIM 1 and
            // position 1 shows SIM 2.
            charSequence = "SIM " + (position + 1);
        }
        final TextView name = holder.name;
        name.setText(charSequence);
        name.setTextColor(this.primaryColor);
        // Only the first row gets the sim_1 icon; every later row gets sim_2.
        holder.icon.setImageResource((position == 0) ? this.sim1Icon : this.sim2Icon);
        final String number = subscriptionInfo.getNumber();
        final TextView numberView = holder.number;
        if (number != null && !number.trim().isEmpty()) {
            numberView.setText(number);
            numberView.setTextColor(this.secondaryColor);
            numberView.setVisibility(View.VISIBLE);
        } else {
            // Holders are reused, so the text is cleared and the view hidden, which keeps a
            // previous row's number from showing.
            numberView.setText("");
            numberView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new ClickDispatcher3(this, 7, holder));
    }

    @Override
    public final ViewHolderBase onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        final Activity activity = this.activity;
        if (activity != null) {
            return new SimViewHolder(LayoutInflater.from(activity).inflate(CallActionWindows.getRequiredResourceId(activity, "layout", "item_sim"), viewGroup, false));
        }
        // This is reached once activity has been set to null, since no row can be inflated without
        // it.
        throw new IllegalStateException("SIM adapter is released");
    }
}
