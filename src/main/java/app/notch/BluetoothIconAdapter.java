/*
 * Lists the Bluetooth icons in a RecyclerView, from a private copy of the given list. Each icon is
 * either an Integer drawable resource or a File. Views and the row layout are looked up by name at
 * runtime and fail fast when missing. The row at selectedIndex gets a tick and the selectedColor
 * background. Only File icons show the remove button and custom layout, and both click listeners
 * are ItemClickListener in modes 0 and 1.
 */
package app.notch;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

public final class BluetoothIconAdapter extends RecyclerAdapter {
    public final Context context;
    public final RecyclerView recyclerView;
    public final ArrayList items;
    public final int selectedColor;
    public final MediaInfoProvider listener;
    /**
     * Not range-checked. A value outside 0..size-1 simply marks no row.
     */
    public int selectedIndex;

    public BluetoothIconAdapter(Context context, RecyclerView recyclerView, ArrayList items, int selectedColor, int selectedIndex, MediaInfoProvider mediaInfoProvider) {
        // Checked before any field is set. An empty list throws, so getItemCount is at least 1.
        if (items.isEmpty()) {
            throw new IllegalArgumentException("Bluetooth category needs at least one icon");
        }
        this.context = context;
        this.recyclerView = recyclerView;
        // Copied, so later changes to the caller's list do not reach the adapter.
        this.items = new ArrayList(items);
        this.selectedColor = selectedColor;
        this.selectedIndex = selectedIndex;
        this.listener = mediaInfoProvider;
    }

    /**
     * Clears first, so a recycled row never keeps the previous icon, and an icon that is neither
     * Integer nor File stays blank.
     */
    public static void loadIcon(ImageView iv, Object icon) {
        iv.setImageDrawable(null);
        if (icon instanceof Integer) {
            iv.setImageResource(((Integer) icon));
        } else if (icon instanceof File) {
            iv.setImageURI(Uri.fromFile((File) icon));
        }
    }

    public final int getResourceId(String type, String name) {
        // getIdentifier returns 0 when no resource matches, which is turned into an
        // IllegalStateException naming type/name.
        int resourceId = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (resourceId != 0) {
            return resourceId;
        } else {
            throw new IllegalStateException(StringFormatter.concat("Missing Bluetooth resource: ", type, "/", name));
        }
    }

    public final View findItemView(View root, String name, Class type) {
        View target = root.findViewById(getResourceId("id", name));
        // findViewById gives null when the id is absent from this row, and isInstance(null) is
        // false, so a missing view and a wrong view type both throw.
        if (type.isInstance(target)) {
            return (View) type.cast(target);
        } else {
            throw new IllegalStateException("Missing Bluetooth item view: ".concat(name));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public final ViewHolderBase onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(getResourceId("layout", "bluetoothadpaterxml"), viewGroup, false);
        return new ItemHolder(rootView, (ImageView) findItemView(rootView, "imgBluetooth", ImageView.class), (ImageView) findItemView(rootView, "tickImgView", ImageView.class), (ImageView) findItemView(rootView, "removeImgView", ImageView.class), (LinearLayout) findItemView(rootView, "customLayout", LinearLayout.class), findItemView(rootView, "mainBletoothLayout", View.class));
    }

    @Override
    public final void onBindViewHolder(ViewHolderBase viewHolderBase, int position) {
        ItemHolder holder = (ItemHolder) viewHolderBase;
        Object icon = items.get(position);
        loadIcon(holder.iconView, icon);
        // One-based for speech, so position 0 reads "Bluetooth icon 1".
        holder.iconView.setContentDescription("Bluetooth icon " + (position + 1));
        holder.tickView.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
        holder.removeView.setVisibility(icon instanceof File ? View.VISIBLE : View.GONE);
        holder.customLayout.setVisibility(icon instanceof File ? View.VISIBLE : View.GONE);
        // selectedColor is used as a color resource id, not a color value.
        holder.mainLayout.setBackgroundResource(position == selectedIndex ? selectedColor : android.R.color.transparent);
        // Listeners are rebound on every bind. They take the holder rather than the position, so
        // they follow the row as it is recycled.
        holder.mainLayout.setOnClickListener(new ItemClickListener(this, holder, 0));
        holder.removeView.setOnClickListener(new ItemClickListener(this, holder, 1));
    }
}
