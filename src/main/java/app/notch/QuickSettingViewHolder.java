/*
 * Looks up the logo, title and enable-state views of a quick setting, app or contact item,
 * choosing which view ids to require from the style and the contact flag.
 */
package app.notch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class QuickSettingViewHolder extends ViewHolderBase {
    public final ImageView enableImage;
    public final ImageView logoImage;
    public final TextView titleText;

    public QuickSettingViewHolder(View view, int style, boolean contact) {
        super(view);
        logoImage = (ImageView) Preconditions.requireOriginalView(
                view,
                contact || style == 1
                        ? "quick_setting_logo"
                        : style == 2 ? "appLogo" : "ivFavoriteContact");
        // Contact items and style 2 have no title; style 1 uses the quick setting title, any other
        // style the contact name.
        titleText = contact || style == 2
                ? null
                : (TextView) Preconditions.requireOriginalView(
                        view,
                        style == 1 ? "quick_setting_title" : "tvContactName");
        enableImage = !contact && style == 1
                ? (ImageView) Preconditions.requireOriginalView(view, "bgEnableImage")
                : null;
        // Selecting the style 3 title lets marquee text scroll.
        if (style == 3 && titleText != null) titleText.setSelected(true);
    }
}
