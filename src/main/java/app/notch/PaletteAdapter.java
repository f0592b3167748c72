package app.notch;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.graphics.ColorUtils;

import com.telrevia.cook.R;

import java.util.function.IntConsumer;

/**
 * The preset swatches of a ColorPaletteFragment. A tap selects a swatch (one check mark at most)
 * and reports its colour; a long press shows the colour as a hint.
 */
public final class PaletteAdapter extends BaseAdapter {
    public final IntConsumer listener;
    public final int[] colors;
    /** -1 when no swatch is checked. */
    public int selectedIndex;
    /** 0 square swatches, any other value round ones. */
    public final int style;

    public PaletteAdapter(IntConsumer listener, int[] colors, int selectedIndex, int style) {
        this.listener = listener;
        this.colors = colors;
        this.selectedIndex = selectedIndex;
        this.style = style;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorSwatchHolder holder = convertView == null
                ? new ColorSwatchHolder(this, parent.getContext())
                : (ColorSwatchHolder) convertView.getTag();
        int color = colors[position];
        int alpha = Color.alpha(color);
        holder.panelView.setColor(color);
        holder.imageView.setImageResource(selectedIndex == position ? R.drawable.cpv_preset_checked : 0);
        if (alpha != 255) {
            // Faint swatches (alpha 165 or less) get an opaque border and a black check.
            if (alpha <= ColorPaletteFragment.ALPHA_THRESHOLD) {
                holder.panelView.setBorderColor(color | 0xFF000000);
                holder.imageView.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            } else {
                holder.panelView.setBorderColor(holder.borderColor);
                holder.imageView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }
        } else if (position == selectedIndex && ColorUtils.calculateLuminance(color) >= 0.65d) {
            holder.imageView.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        } else {
            holder.imageView.setColorFilter(null);
        }
        holder.panelView.setOnClickListener(v -> {
            if (selectedIndex != position) {
                selectedIndex = position;
                notifyDataSetChanged();
            }
            listener.accept(colors[position]);
        });
        holder.panelView.setOnLongClickListener(v -> {
            holder.panelView.showHint();
            return true;
        });
        return holder.root;
    }
}
