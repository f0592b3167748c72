/*
 * Grid adapter that shows either quick-setting tiles (mode 1) or contact or app entries (any other
 * mode). It always presents at least five rows, and rows past the real items become edit
 * placeholders of view type 1. onCreateViewHolder picks a layout by resource name from the view
 * type and mode. onBindViewHolder fills icons, text and badges from the matching list, using
 * ColorScheme colours, and attaches a QuickItemClick only when a click listener is set.
 */
package app.notch;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class QuickItemAdapter extends RecyclerAdapter {
    public final ArrayList contactItems;
    public final Context context;
    public ActionRef clickListener;
    public final int mode;
    public final boolean quickMode;
    public final ArrayList settingItems;
    public ColorScheme theme;

    public QuickItemAdapter(Context context, int mode, List settings, List contacts, ColorScheme colorScheme, ActionRef listener, boolean quickMode) {
        this.quickMode = quickMode;
        this.context = context;
        this.mode = mode;
        // Both lists are copied, so later changes to the caller's lists do not alter what is
        // shown.
        this.settingItems = new ArrayList(settings);
        this.contactItems = new ArrayList(contacts);
        this.theme = colorScheme;
        this.clickListener = listener;
    }

    @Override
    public final int getItemViewType(int position) {
        // With 3 items, positions 0–2 are real items (type 0) and positions 3–4 are edit
        // placeholders (type 1).
        return position < countItems() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // At least five rows: 3 items give 5 rows with two placeholders, while 7 items give 7 rows
        // and no placeholder.
        return Math.max(5, countItems());
    }

    @Override
    public final void onBindViewHolder(ViewHolderBase view, int position) {
        boolean showEnabled;
        boolean isDelete = getItemViewType(position) == 1;
        QuickSettingViewHolder holder = (QuickSettingViewHolder) view;
        ImageView identifySelfView = holder.logoImage;
        // Holders are recycled, so any earlier filter is removed first. Contact icons are then
        // drawn without a tint because that branch sets none.
        identifySelfView.clearColorFilter();
        if (isDelete) {
            Context context2 = this.context;
            identifySelfView.setImageResource(Preconditions.requireResourceId(context2, "drawable", "ic_edit_app"));
            // The placeholder icon uses textColor in mode 2 and inactiveColor in other modes.
            identifySelfView.setColorFilter(this.mode == 2 ? this.theme.textColor : this.theme.inactiveColor);
        } else {
            TextView titleView = holder.titleText;
            if (this.mode == 1) {
                ToolHolder tileState = (ToolHolder) this.settingItems.get(position);
                QuickTile tile = tileState.tool;
                boolean enabled = tileState.enabled;
                Context context3 = this.context;
                // An enabled MUTE tile swaps its icon to "ic_silent"; every other case uses the
                // tile's own iconName.
                identifySelfView.setImageResource(Preconditions.requireResourceId(context3, "drawable", tile == QuickTile.MUTE && enabled ? "ic_silent" : tile.iconName));
                titleView.setText(tile.label);
                titleView.setTextColor(this.theme.textColor);
                ImageView enabledImage = holder.enableImage;
                if (enabled) {
                    showEnabled = true;
                } else {
                    showEnabled = false;
                }
                enabledImage.setVisibility(showEnabled ? View.VISIBLE : View.GONE);
                // MOBILE_DATA uses a fixed colour value for its badge when the scheme sets
                // highlightMobileData; all other tiles use indicatorColor.
                enabledImage.setBackgroundTintList(ColorStateList.valueOf(tile == QuickTile.MOBILE_DATA && this.theme.highlightMobileData ? -13318311 : this.theme.indicatorColor));
                identifySelfView.setColorFilter(enabled ? this.theme.activeColor : this.theme.inactiveColor);
            } else {
                ContactItem contact = (ContactItem) this.contactItems.get(position);
                Drawable iconDrawable = contact.icon;
                if (iconDrawable != null) {
                    identifySelfView.setImageDrawable(iconDrawable);
                } else {
                    Context context4 = this.context;
                    // An entry without its own icon falls back to "i_apk_logo" in mode 2 or
                    // "ic_contact_placeholder" otherwise.
                    identifySelfView.setImageResource(Preconditions.requireResourceId(context4, "drawable", this.mode == 2 ? "i_apk_logo" : "ic_contact_placeholder"));
                }
                // A missing titleText is tolerated here, unlike in the settings branch, and a null
                // name shows as "Unknown".
                if (titleView != null) {
                    String title = contact.name;
                    if (title == null) {
                        title = "Unknown";
                    }
                    titleView.setText(title);
                    titleView.setTextColor(this.theme.textColor);
                }
            }
        }
        // Passing null when there is no listener removes a click handler left from an earlier bind
        // of this holder.
        QuickItemClick onClick = null;
        if (this.clickListener != null) {
            onClick = new QuickItemClick(this, holder);
        }
        holder.itemView.setOnClickListener(onClick);
    }

    @Override
    public final ViewHolderBase onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        boolean isEdit;
        Context context2;
        String layoutName;
        // View type 1 always uses the edit layout, whatever the mode. The holder is told both the
        // mode and whether it is an edit row.
        if (viewType == 1) {
            isEdit = true;
        } else {
            isEdit = false;
        }
        int mode = this.mode;
        if (isEdit) {
            layoutName = "edit_quick_app_list_item";
        } else if (mode == 1) {
            layoutName = "item_quick_settings";
        } else if (mode == 2) {
            layoutName = "quick_app_layout_item";
        } else {
            layoutName = "favorite_contact_item";
        }
        context2 = this.context;
        return new QuickSettingViewHolder(LayoutInflater.from(context2).inflate(Preconditions.requireResourceId(context2, "layout", layoutName), viewGroup, false), mode, isEdit);
    }

    /**
     * Counts only the list that the current mode displays, without the padding rows.
     */
    public final int countItems() {
        ArrayList arrayList;
        if (this.mode == 1) {
            arrayList = this.settingItems;
        } else {
            arrayList = this.contactItems;
        }
        return arrayList.size();
    }
}
