package app.notch;

import android.view.View;

/** Row holder for a normal navigation menu item (a NavigationMenuItemView). */
public final class MenuItemViewHolder extends ViewHolderBase {
    public MenuItemViewHolder(View itemView) {
        super(itemView);
    }
}
