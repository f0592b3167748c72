/*
 * Feeds a RecyclerView with one row per app, showing an icon, a text and a swatch tinted with that
 * app's notch color. allItems holds every entry and filteredItems holds the rows on screen.
 * applyFilter rebuilds filteredItems from allItems using searchQuery, while getItemCount and
 * onBindViewHolder read only filteredItems. Layout, view and drawable ids are resolved by name
 * when the adapter is built, so a missing resource fails at construction rather than at bind time.
 * Taps and long presses on a row go to listener objects that receive this adapter and the row's
 * item.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

public final class AppColorAdapter extends RecyclerAdapter {

    /**
     * Its target is cast to AppColorPanel on every bind, and that panel's activity supplies the
     * preferences used for the color lookup.
     */
    public final ActionRef host;

    public final NotifController callbacks;
    public final int itemLayoutId;
    public final int iconViewId;

    public final int nameViewId;

    public final int colorViewId;
    public final int defaultIconId;
    /**
     * Master list of AppIconInfo entries; changes to it reach the screen only after applyFilter
     * runs.
     */
    public final ArrayList allItems = new ArrayList();

    public final ArrayList filteredItems = new ArrayList();
    public final Activity activity;
    /**
     * Compared as-is against lowercased package names and labels, so only lowercase text can match
     * letters case-insensitively; empty shows every item.
     */
    public String searchQuery = "";

    public AppColorAdapter(Activity context, ActionRef callbackAdapter2, NotifController callbacks) {
        this.activity = Objects.requireNonNull(context, "context");
        this.host = callbackAdapter2;
        this.callbacks = callbacks;
        // activity must already be assigned at this point, because getResourceId resolves names
        // through it.
        this.itemLayoutId = getResourceId("layout", "layout_apps_wise_color");
        this.iconViewId = getResourceId("id", "imgAppIcon");
        this.nameViewId = getResourceId("id", "txtAppName");
        this.colorViewId = getResourceId("id", "bgNotchColor");
        this.defaultIconId = getResourceId("drawable", "i_apk_logo");
    }

    @Override
    public int getItemCount() {
        return this.filteredItems.size();
    }

    @Override
    public final void onBindViewHolder(ViewHolderBase holder, int position) {
        AppColorViewHolder holder2 = (AppColorViewHolder) holder;
        int intValue;
        AppIconInfo item = (AppIconInfo) this.filteredItems.get(position);
        Activity context = ((AppColorPanel) this.host.target).activity;
        SharedPreferences appPrefs = CookLauncherUtils.getTimePreferences(context);
        String baseName = item.label;
        // Color comes from the custom key, else the original key, else opaque black. For label
        // "Maps" the lookup tries notch_custom_app_color_Maps, then notch_original_app_color_Maps,
        // then the default "#FF000000" that %08X makes from -16777216. Color.parseColor throws
        // IllegalArgumentException if a stored string is malformed.
        String key = "notch_custom_app_color_" + baseName;
        String overrideColor = appPrefs.getString(key, null);

        Integer color = overrideColor != null ? Color.parseColor(overrideColor) : null;
        if (color == null) {
            String originalKey = "notch_original_app_color_" + item.label;
            String str = "#";
            String originalColor = CookLauncherUtils.getTimePreferences(context).getString(originalKey, str + String.format(Locale.ROOT, "%08X", -16777216));
            intValue = Color.parseColor(originalColor);
        } else {
            intValue = color;
        }
        holder2.nameView.setText(item.packageName);
        Drawable icon = item.icon;
        // Rows without an icon fall back to the drawable resolved into defaultIconId.
        if (icon == null) {
            icon = this.activity.getDrawable(this.defaultIconId);
        }
        holder2.iconView.setImageDrawable(icon);
        holder2.colorView.setColorFilter(intValue, PorterDuff.Mode.SRC_IN);
        // Listeners are set again on every bind because holders are recycled; the click listener
        // captures the color resolved above.
        holder2.itemView.setOnClickListener(new ChoiceClickListener(this, item, intValue, 1));
        holder2.itemView.setOnLongClickListener(new AppColorLongClickListener(this, item));
    }

    @Override
    public final ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        // findTypedView turns a missing or wrongly typed view into an IllegalStateException that
        // names it.
        ImageView icon = (ImageView) findTypedView(view, iconViewId, "id/imgAppIcon", ImageView.class);
        TextView name = (TextView) findTypedView(view, nameViewId, "id/txtAppName", TextView.class);
        ImageView color = (ImageView) findTypedView(view, colorViewId, "id/bgNotchColor", ImageView.class);
        return new AppColorViewHolder(view, icon, name, color);
    }


    public final void applyFilter() {
        String query = this.searchQuery;
        this.filteredItems.clear();
        Iterator it = this.allItems.iterator();
        while (it.hasNext()) {
            AppIconInfo item = (AppIconInfo) it.next();
            if (query.isEmpty()) {
                this.filteredItems.add(item);
            } else {
                String query2 = this.searchQuery;
                // The else-if keeps an item that matches on both fields from being added twice;
                // the order follows allItems.
                if (item.packageName.toLowerCase(Locale.ROOT).contains(query2)) {
                    this.filteredItems.add(item);
                } else if (item.label.toLowerCase(Locale.ROOT).contains(this.searchQuery)) {
                    this.filteredItems.add(item);
                }
            }
        }
        // The whole list is refreshed because filtering can drop any set of rows.
        notifyDataSetChanged();
    }

    public static View findTypedView(View root, int viewId, String viewName, Class type) {
        View view = root.findViewById(viewId);
        // isInstance returns false for null, so a view absent from the layout also takes this
        // branch.
        if (!type.isInstance(view)) {
            throw new IllegalStateException("Missing or invalid app color row view: " + viewName);
        }

        return (View) type.cast(view);
    }

    public final int getResourceId(String resourceType, String resourceName) {
        Context context = this.activity;
        int resourceId = context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
        // getIdentifier returns 0 when no resource has that name and type.
        if (resourceId == 0) {
            throw new IllegalStateException("Missing app color resource: " + resourceType + "/" + resourceName);
        }
        return resourceId;
    }
}
