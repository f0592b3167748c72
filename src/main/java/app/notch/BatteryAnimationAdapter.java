/*
 * Binds ten fixed charging-animation previews. Layouts, drawables and colors are looked up by name
 * at bind time. `selectedPosition` counts from 1; the selected item gets no tint ids, and every
 * other item gets the light and dark box colors. The click listener is set on each bind and
 * removed when the view is recycled.
 */
package app.notch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentenix.notchscreenview.customviews.FlexibleAspectRatioLayout;

/**
 * A RecyclerView adapter listing the charging animation previews; resources are
 * looked up by name through {@link SiriSettings}.
 */
public final class BatteryAnimationAdapter extends RecyclerAdapter {
    public Context context;
    public ActionRef listener;
    public int selectedPosition;

    @Override
    public final ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutResId = SiriSettings.getChargingResId(context, "layout", "item_notch_battery_animation");
        View view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        return new NotchViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(ViewHolderBase baseHolder, int position) {
        NotchViewHolder holder = (NotchViewHolder) baseHolder;
        // Counts from 1 to match `selectedPosition`. Position 0 is item 1 and shows
        // charging_anim_preview_22, and position 9 is item 10 and shows _31.
        int itemPosition = position + 1;
        String resourceName = "charging_anim_preview_" + (position + 22);
        int animResId = SiriSettings.getChargingResId(context, "drawable", resourceName);
        holder.notchAnimationView.setImageResource(animResId);
        // The selected item gets null for both tints, and all others get both color ids.
        Integer lightColor = (itemPosition == selectedPosition) ? null : Integer.valueOf(SiriSettings.getChargingResId(context, "color", "light_box"));
        Integer darkColor = (itemPosition != selectedPosition) ? Integer.valueOf(SiriSettings.getChargingResId(context, "color", "dark_box")) : null;
        holder.rootLayout.lightTintResId = lightColor;
        holder.rootLayout.darkTintResId = darkColor;
        holder.rootLayout.applyTheme();
        holder.rootLayout.setOnClickListener(new ClickDispatcher3(this, 10, holder));
    }

    @Override
    public int getItemCount() {
        // Fixed at 10 to match the preview drawables numbered 22 to 31.
        return 10;
    }


    @Override
    public final void onViewRecycled(ViewHolderBase baseHolder) {
        NotchViewHolder holder = (NotchViewHolder) baseHolder;
        // Removes the listener so a recycled view does not keep a dispatcher bound to this holder.
        holder.rootLayout.setOnClickListener(null);
    }
}
