/*
 * Supplies a what's-new list whose first four positions are fixed promo cards, while each later
 * position p shows items[p - 4]. getItemViewType maps a position to a layout kind.
 * onCreateViewHolder inflates the layout for that kind and rewrites its title using the tag.
 * onBindViewHolder fills the row and wires its button to the listener. Lottie animations are
 * cancelled on bind and on recycle so a reused holder does not keep playing the previous row's
 * animation.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class CookWhatsNewAdapter extends RecyclerAdapter {
    /**
     * Copy of the list passed in, indexed from position 4 onward.
     */
    public final ArrayList<ResourceIds> items;
    public final NotchBinding listener;
    public final String tag;

    public CookWhatsNewAdapter(List<ResourceIds> items, String whatsNewTag, NotchBinding listener) {
        this.items = new ArrayList<>(items);
        this.tag = whatsNewTag;
        this.listener = listener;
    }

    @Override
    public final ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Kinds 1, 2 and 4 also look up their raw demo resource before the layout is inflated.
        if (viewType == 1)
            Preconditions.requireWhatsNewResource(context, "raw", "cook_siri_feature_demo");
        if (viewType == 2)
            Preconditions.requireWhatsNewResource(context, "raw", "cook_triple_feature_demo");
        if (viewType == 4)
            Preconditions.requireWhatsNewResource(context, "raw", "cook_siri_edge_demo");
        // Kind 4 uses the siri edge layout, 3 charging, 2 triple, 1 siri, and 0 the plain item
        // layout.
        View view = LayoutInflater.from(context).inflate(Preconditions.requireWhatsNewResource(context, "layout",
                viewType == 4 ? "item_whatnew_cook_siri_edge" :
                viewType == 3 ? "item_whatnew_cook_charging" :
                        (viewType == 2 ? "item_whatnew_cook_triple" : (viewType == 1 ? "item_whatnew_cook_siri" : "item_whatnew"))), parent, false);
        NotchUtils.replaceWhatsNewTitle(view, tag);
        return new HeadingViewHolder(view);
    }

    @Override
    public final int getItemViewType(int position) {
        // Positions 0, 1, 2 and 3 map to kinds 4, 2, 1 and 3; every position from 4 on is kind 0.
        if (position == 0) return 4;
        if (position == 3) return 3;
        if (position == 1)
            return 2;
        if (position == 2)
            return 1;
        return 0;
    }

    @Override
    public final void onBindViewHolder(ViewHolderBase holder, int position) {
        HeadingViewHolder headingHolder = (HeadingViewHolder) holder;
        headingHolder.lottieView.cancelAnimation();

        // Button targets: position 3 opens the shortcut link, 2 the siri link, and both 0 and 1
        // the triple link.
        if (position == 3 || position == 1 || position == 2 || position == 0) {
            // The first four rows are fixed promo cards
            headingHolder.imageView.setVisibility(View.GONE);
            headingHolder.lottieView.setVisibility(View.GONE);
            headingHolder.buttonLayout.setVisibility(View.VISIBLE);
            headingHolder.buttonLayout.setOnClickListener(position == 3 ? v -> listener.linkToWhatNewShortcutCook()
                    : (position == 2 ? v -> listener.linkToWhatNewSiriCook()
                    : v -> listener.linkToWhatNewTripleCook()));
        } else {
            // Example: position 5 binds items.get(1).
            ResourceIds item = items.get(position - 4);
            headingHolder.headingText.setResId(item.titleId);

            headingHolder.descriptionText.setResId(item.textId);

            // An icon takes precedence over an animation; when both ids are 0, both views are
            // hidden.
            if (item.optionalIconId != 0) {
                headingHolder.imageView.setVisibility(View.VISIBLE);
                headingHolder.imageView.setImageResource(item.optionalIconId);
                headingHolder.lottieView.setVisibility(View.GONE);
            } else if (item.soundId != 0) {
                headingHolder.imageView.setVisibility(View.GONE);
                headingHolder.lottieView.setVisibility(View.VISIBLE);
                headingHolder.lottieView.setRepeatCount(ValueAnimator.INFINITE);
                headingHolder.lottieView.setAnimation(item.soundId);
                headingHolder.lottieView.playAnimation();
            } else {
                headingHolder.imageView.setVisibility(View.GONE);
                headingHolder.lottieView.setVisibility(View.GONE);
            }

            // These features have no button
            switch (item.tag) {
                case "CALL_SPEAKER":
                    headingHolder.buttonLayout.setVisibility(View.GONE);
                    break;
                case "SCREEN_RECORDING":
                    headingHolder.buttonLayout.setVisibility(View.GONE);
                    break;
                case "MUTE_NOTIFICATION":
                    headingHolder.buttonLayout.setVisibility(View.GONE);
                    break;
                case "HOTSPOT_ON_NOTCH":
                    headingHolder.buttonLayout.setVisibility(View.GONE);
                    break;
                case "ACCESS_MULTI_FEATURE_DURING_CALL":
                    headingHolder.buttonLayout.setVisibility(View.GONE);
                    break;
                case "SWIPE_BETWEEN_SMALL_NOTCH":
                    headingHolder.buttonLayout.setVisibility(View.GONE);
                    break;
                default:
                    // Tags not listed show the button; every item row still gets the click
                    // listener below, even when its button is hidden.
                    headingHolder.buttonLayout.setVisibility(View.VISIBLE);
                    break;
            }

            headingHolder.buttonLayout.setOnClickListener(v -> listener.childUpdateCook(item, headingHolder));
        }
    }

    @Override
    public final void onViewRecycled(ViewHolderBase holder) {
        ((HeadingViewHolder) holder).lottieView.cancelAnimation();
    }

    @Override
    public int getItemCount() {
        // Four fixed rows plus the items, so an empty list still yields 4.
        return items.size() + 4;
    }
}
