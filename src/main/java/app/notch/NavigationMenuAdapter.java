/*
 * RecyclerView-style adapter that flattens a navigation menu into one list of entries and binds
 * each entry to a row view. prepareMenuItems walks the presenter's visible items and adds a header
 * entry first, spacer entries between groups and before submenus, a subheader entry for each
 * submenu, and one entry per visible item, while keeping at most one checkable item checked.
 * getItemViewType maps each entry's class to one of four view types, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder styles each row from the presenter's current
 * appearance fields. The presenter is shared state: it supplies the menu, the inflater, the click
 * listener and every styling value.
 */
package app.notch;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.internal.NavigationMenuItemView;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.WeakHashMap;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.core.view.ViewCompat;

public final class NavigationMenuAdapter extends RecyclerAdapter {
    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_SUBHEADER = 1;
    private static final int VIEW_TYPE_SEPARATOR = 2;
    private static final int VIEW_TYPE_HEADER = 3;

    /**
     * Flat entries in display order: a NoOpListener header at index 0, then IntPair spacers and
     * MenuItemEntry rows. Indexes here are adapter positions and also item ids.
     */
    public final ArrayList items = new ArrayList();
    public final NavigationPresenter presenter;

    /**
     * The item this adapter last checked; setCheckedItem unchecks it before checking another.
     */
    public MenuItemImpl checkedItem;
    /**
     * Set while a rebuild runs, so a call to prepareMenuItems made during that rebuild returns at
     * once without touching the list.
     */
    public boolean updatesSuspended;

    public NavigationMenuAdapter(NavigationPresenter presenter) {
        this.presenter = presenter;
        // The list is built in the constructor, so presenter.menu and separatorSpacing must
        // already be set.
        prepareMenuItems();
    }

    /** Rebuilds the flat list of header, separator and menu entries from the presenter's menu. */
    public final void prepareMenuItems() {
        if (updatesSuspended) {
            return;
        }
        updatesSuspended = true;
        // The list is rebuilt from scratch each time, and the header is always first, so menu rows
        // start at position 1.
        items.clear();
        items.add(new NoOpListener());

        // Group tracking for plain items: the previous item's group id, the list index where that
        // group's rows begin, and whether any row in the group has an icon.
        int currentGroupId = -1;
        int currentGroupStart = 0;
        boolean currentGroupHasIcon = false;

        for (int i = 0, totalSize = presenter.menu.getVisibleItems().size(); i < totalSize; i++) {
            MenuItemImpl item = (MenuItemImpl) presenter.menu.getVisibleItems().get(i);
            // Each checked, checkable item goes through setCheckedItem, which unchecks the one
            // before it, so the last such item in menu order ends up checked.
            if (item.isChecked()) {
                setCheckedItem(item);
            }
            if (item.isCheckable()) {
                // Exclusive checking is switched off on the item, so single-selection is handled
                // by setCheckedItem here.
                item.setExclusiveCheckable(false);
            }

            if (item.hasSubMenu()) {
                SubMenuBuilder subMenu = (SubMenuBuilder) item.getSubMenu();
                // A submenu with no visible items adds nothing, not even a subheader or spacer.
                if (subMenu.hasVisibleItems()) {
                    // A spacer precedes the subheader unless this is the first menu item;
                    // IntPair(spacing, 0) pads only above, as the separator binding shows.
                    if (i != 0) {
                        items.add(new IntPair(presenter.separatorSpacing, 0));
                    }
                    items.add(new MenuItemEntry(item));
                    boolean subMenuHasIcon = false;
                    // Index of the first sub-item row, used as the start of the range marked for
                    // empty icons.
                    int subMenuStart = items.size();
                    for (int j = 0, size = subMenu.size(); j < size; j++) {
                        MenuItemImpl subMenuItem = ((MenuItemImpl) subMenu.getItem(j));
                        if (subMenuItem.isVisible()) {
                            if (!subMenuHasIcon && subMenuItem.getIcon() != null) {
                                subMenuHasIcon = true;
                            }
                            if (subMenuItem.isCheckable()) {
                                subMenuItem.setExclusiveCheckable(false);
                            }
                            if (subMenuItem.isChecked()) {
                                setCheckedItem(subMenuItem);
                            }
                            items.add(new MenuItemEntry(subMenuItem));
                        }
                    }
                    // If any visible sub-item has an icon, every sub-item row from subMenuStart to
                    // the current end gets needsEmptyIcon.
                    if (subMenuHasIcon) {
                        appendTransparentIconIfMissing(subMenuStart, items.size());
                    }
                }
            } else {
                int groupId = item.getGroupId();
                // A change of group id starts a new group. Example: header at 0 and group A rows
                // at 1 and 2; a group B item at i=2 sets the start to 3, adds the spacer at index
                // 3, and then moves the start to 4, where B's first row lands.
                if (groupId != currentGroupId) {
                    currentGroupStart = items.size();
                    currentGroupHasIcon = item.getIcon() != null;
                    if (i != 0) {
                        // The start moves past the spacer because appendTransparentIconIfMissing
                        // casts every entry in its range to MenuItemEntry.
                        currentGroupStart++;
                        int separatorSpacing = presenter.separatorSpacing;
                        items.add(new IntPair(separatorSpacing, separatorSpacing));
                    }
                } else {
                    // The first icon found later in a group marks all earlier rows of that group,
                    // from currentGroupStart up to the current end.
                    if (!currentGroupHasIcon && item.getIcon() != null) {
                        currentGroupHasIcon = true;
                        appendTransparentIconIfMissing(currentGroupStart,
                                items.size());
                    }
                }
                MenuItemEntry wrapper = new MenuItemEntry(item);
                // Rows added after the group gains an icon take the flag here; earlier rows were
                // marked by the call above.
                wrapper.needsEmptyIcon = currentGroupHasIcon;
                items.add(wrapper);
                currentGroupId = groupId;
            }
        }
        updatesSuspended = false;
    }

    /**
     * Sets needsEmptyIcon on the entries from startIndex up to, but not including, endIndex; every
     * entry in that range must be a MenuItemEntry.
     */
    private void appendTransparentIconIfMissing(int startIndex, int endIndex) {
        for (int i = startIndex; i < endIndex; i++) {
            ((MenuItemEntry) (items.get(i))).needsEmptyIcon = true;
        }
    }

    public final void setCheckedItem(MenuItemImpl checkedItem) {
        // Choosing the same item again, or an item that is not checkable, changes nothing and
        // leaves the current check in place.
        if (this.checkedItem == checkedItem || !checkedItem.isCheckable()) {
            return;
        }
        if (this.checkedItem != null) {
            this.checkedItem.setChecked(false);
        }
        this.checkedItem = checkedItem;
        checkedItem.setChecked(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public final ViewHolderBase onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // An unknown view type returns null.
        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                View itemView = presenter.inflater.inflate(R.layout.design_navigation_item, parent, false);
                MenuItemViewHolder holder = new MenuItemViewHolder(itemView);
                // Only normal rows get the presenter's click listener; header, subheader and
                // separator rows do not.
                itemView.setOnClickListener(presenter.itemClickListener);
                return holder;
            case VIEW_TYPE_SUBHEADER:
                return new SeparatorViewHolder(presenter.inflater.inflate(
                        R.layout.design_navigation_item_subheader, parent, false));
            case VIEW_TYPE_SEPARATOR:
                return new SeparatorViewHolder(presenter.inflater.inflate(
                        R.layout.design_navigation_item_separator, parent, false));
            case VIEW_TYPE_HEADER:
                // The header wraps the presenter's single headerLayout view instead of inflating a
                // new one.
                return new SeparatorViewHolder(presenter.headerLayout);
        }
        return null;
    }

    @Override
    public final void onBindViewHolder(ViewHolderBase holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                NavigationMenuItemView itemView = (NavigationMenuItemView)
                        holder.itemView;
                itemView.setIconTintList(presenter.iconTintList);
                itemView.setTextAppearance(presenter.itemTextAppearance);
                if (presenter.itemTextColor != null) {
                    itemView.setTextColor(presenter.itemTextColor);
                }
                // Each row gets its own copy of the background through its ConstantState, so rows
                // do not share one Drawable's state. With no presenter background, null is set,
                // which clears any background left on a recycled row.
                Drawable background =
                        presenter.itemBackground != null
                                ?
                                presenter.itemBackground.getConstantState().newDrawable()
                                : null;
                WeakHashMap viewMap = ViewTagCache.tags;
                itemView.setBackground(background);
                RippleDrawable itemForeground = presenter.itemForeground;
                if (itemForeground != null) {
                    itemView.setForeground(itemForeground.getConstantState().newDrawable());
                }

                MenuItemEntry item = (MenuItemEntry) items.get(position);
                // needsEmptyIcon was decided for the row's group or submenu by prepareMenuItems.
                itemView.setNeedsEmptyIcon(item.needsEmptyIcon);
                itemView.setPadding(presenter.itemHorizontalPadding, presenter.itemVerticalPadding,
                        presenter.itemHorizontalPadding, presenter.itemVerticalPadding);
                itemView.setIconPadding(presenter.iconPadding);
                // Icon size is applied only when the presenter has one; otherwise the row keeps
                // the size it already has.
                if (presenter.hasIconSize) {
                    itemView.setIconSize(presenter.iconSize);
                }
                itemView.setMaxLines(presenter.maxLines);
                itemView.initialize(item.menuItem, presenter.textAppearanceActiveBoldEnabled);
                // A new accessibility delegate is made on each bind so it carries the current
                // position; normal rows pass false and subheaders pass true.
                ViewCompat.setAccessibilityDelegate(itemView,
                        new MenuItemClickListener(this, position, false));
                break;

            case VIEW_TYPE_SUBHEADER:
                TextView subHeader = (TextView) holder.itemView;
                subHeader.setText(((MenuItemEntry) items.get(position)).menuItem.getTitle());
                subHeader.setTextAppearance(presenter.subheaderTextAppearance);
                subHeader.setPadding(presenter.subheaderPaddingStart,
                        subHeader.getPaddingTop(),
                        presenter.subheaderPaddingEnd,
                        subHeader.getPaddingBottom());
                if (presenter.subheaderTextColor != null) {
                    subHeader.setTextColor(presenter.subheaderTextColor);
                }
                ViewCompat.setAccessibilityDelegate(subHeader,
                        new MenuItemClickListener(this, position, true));
                break;

            case VIEW_TYPE_SEPARATOR:
                IntPair separator = (IntPair) items.get(position);
                // IntPair.width becomes the top padding and height the bottom padding, with the
                // presenter's start and end padding on the sides.
                holder.itemView.setPadding(presenter.paddingStart,
                        separator.width, presenter.paddingEnd, separator.height);
                break;
        }
    }

    @Override
    public final void onViewRecycled(ViewHolderBase holder) {
        if (holder instanceof MenuItemViewHolder) {
            NavigationMenuItemView itemView = ((NavigationMenuItemView)
                    holder.itemView);
            // Clears the action view area and the title's compound drawables.
            itemView.recycle();
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // An entry that is not a Marker3 fails at this cast; a Marker3 of any class other than the
        // three below throws RuntimeException.
        Marker3 item = (Marker3) items.get(position);
        if (item instanceof IntPair) {
            return VIEW_TYPE_SEPARATOR;
        } else if (item instanceof NoOpListener) {
            return VIEW_TYPE_HEADER;
        } else if (item instanceof MenuItemEntry) {
            MenuItemEntry menuItemEntry = (MenuItemEntry) item;
            // An entry whose menu item has a submenu is shown as a subheader, whether or not it is
            // checkable.
            if (menuItemEntry.menuItem.hasSubMenu()) {
                return VIEW_TYPE_SUBHEADER;
            } else {
                return VIEW_TYPE_NORMAL;
            }
        } else {
            throw new RuntimeException("Unknown item type.");
        }
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so an entry's id changes whenever entries before it are added or
        // removed.
        return position;
    }
}
