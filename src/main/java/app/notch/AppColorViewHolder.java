package app.notch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One row of the per-app colour list: the app's icon, its name and its colour swatch.
 */
public final class AppColorViewHolder extends ViewHolderBase {
    public final ImageView iconView;
    public final TextView nameView;
    public final ImageView colorView;

    public AppColorViewHolder(View root, ImageView iconView, TextView nameView, ImageView colorView) {
        super(root);
        this.iconView = iconView;
        this.nameView = nameView;
        this.colorView = colorView;
    }
}
