package app.notch;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Clicks on a border colour swatch: mode 0 (the card) opens the picker on that slot, mode 1 (the
 * remove button) drops the colour, keeping at least two.
 */
public final class ColorClickListener implements View.OnClickListener {
    public final BorderColorAdapter adapter;
    public final ColorItemHolder holder;
    public final int mode;

    public ColorClickListener(BorderColorAdapter adapter, ColorItemHolder holder, int mode) {
        this.adapter = adapter;
        this.holder = holder;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        BorderAnimationController owner = this.adapter.colorHolder;
        int position = this.holder.getBindingAdapterPosition();
        if (!owner.isInteractive() || position == RecyclerView.NO_POSITION || position >= owner.colors.size()) {
            return;
        }
        if (mode == 0) {
            owner.showColorPicker(position, (Integer) owner.colors.get(position));
            return;
        }
        if (owner.colors.size() > 2) {
            owner.colors.remove(position);
            owner.prefs.edit().putString("border_animation_multi_color", BorderAnimationController.formatColors(owner.colors)).apply();
            owner.refreshUi();
        }
    }
}
