package app.notch;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * The navigation drawer's menu presenter state (as the material library's NavigationMenuPresenter
 * keeps it): the menu, the header and list views, and the item styling the menu adapter applies.
 */
public final class NavigationPresenter {
    public MenuBuilder menu;
    public LayoutInflater inflater;
    public View menuView;
    public LinearLayout headerLayout;
    public View.OnClickListener itemClickListener;
    /** True while the drawer sits behind the status bar (at screen y 0); the list then gets paddingTopDefault on top. */
    public boolean behindStatusBar = true;
    public int paddingTopDefault;
    public int separatorSpacing;
    public ColorStateList iconTintList;
    public int itemTextAppearance;
    public ColorStateList itemTextColor;
    public Drawable itemBackground;
    public RippleDrawable itemForeground;
    public int itemHorizontalPadding;
    public int itemVerticalPadding;
    public int iconPadding;
    public boolean hasIconSize;
    public int iconSize;
    public int maxLines;
    public boolean textAppearanceActiveBoldEnabled = true;
    public int subheaderTextAppearance;
    public ColorStateList subheaderTextColor;
    public int subheaderPaddingStart;
    public int subheaderPaddingEnd;
    public int paddingStart;
    public int paddingEnd;
}
