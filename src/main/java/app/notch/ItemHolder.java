package app.notch;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** One row of the Bluetooth icon list: the icon, its tick and remove marks, and the row layouts. */
public final class ItemHolder extends ViewHolderBase {
    public final ImageView iconView;
    public final ImageView tickView;
    public final ImageView removeView;
    public final LinearLayout customLayout;
    public final View mainLayout;

    public ItemHolder(View root, ImageView iconView, ImageView tickView, ImageView removeView,
            LinearLayout customLayout, View mainLayout) {
        super(root);
        this.iconView = iconView;
        this.tickView = tickView;
        this.removeView = removeView;
        this.customLayout = customLayout;
        this.mainLayout = mainLayout;
    }
}
