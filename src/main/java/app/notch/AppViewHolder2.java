package app.notch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * An app row of the app selection list: its clickable parent, icon, name, switch and divider.
 */
public final class AppViewHolder2 extends ViewHolderBase {
    public final View rootView;
    public final ImageView iconView;
    public final TextView nameView;
    public final ImageView switchView;
    public final View bottomLine;

    public AppViewHolder2(View itemView, View rootView, ImageView iconView, TextView nameView, ImageView switchView, View bottomLine) {
        super(itemView);
        this.rootView = rootView;
        this.iconView = iconView;
        this.nameView = nameView;
        this.switchView = switchView;
        this.bottomLine = bottomLine;
    }
}
