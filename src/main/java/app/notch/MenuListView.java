/*
 * Extends a list view that shows a menu adapter's items, adding hover tracking and arrow-key
 * submenu navigation. The adapter is either a MenuAdapter or one wrapped in a
 * HeaderViewListAdapter, and both onHoverEvent and onKeyDown unwrap it the same way. A listener
 * set through setHoverListener gets exit and enter calls as the item under the pointer changes,
 * with hoveredItem remembering the last one reported.
 */
package app.notch;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;
import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

public final class MenuListView extends DrawableView {
    /**
     * Key codes fixed once in the constructor from the layout direction.
     */
    public final int collapseKeyCode;
    public final int expandKeyCode;
    /**
     * Last item passed to onEnter; null when the pointer is over no item or has left the view.
     */
    public MenuItemImpl hoveredItem;
    public TransitionListener hoverListener;

    public MenuListView(Context context, boolean hijackFocus) {
        super(context, hijackFocus);
        // In a right-to-left layout (direction 1), DPAD_LEFT (21) opens a submenu and DPAD_RIGHT
        // (22) closes it; left-to-right swaps the two.
        if (1 == context.getResources().getConfiguration().getLayoutDirection()) {
            this.expandKeyCode = 21;
            this.collapseKeyCode = 22;
        } else {
            this.expandKeyCode = 22;
            this.collapseKeyCode = 21;
        }
    }

    @Override
    public final boolean onHoverEvent(MotionEvent event) {
        MenuItemImpl menuItem;
        // With no listener set, nothing is tracked, but the event still reaches the superclass.
        if (this.hoverListener != null) {
            ListAdapter adapter = getAdapter();
            int headersCount;
            MenuAdapter menuAdapter;
            if (adapter instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapter;
                headersCount = headerAdapter.getHeadersCount();
                menuAdapter = (MenuAdapter) headerAdapter.getWrappedAdapter();
            } else {
                menuAdapter = (MenuAdapter) adapter;
                headersCount = 0;
            }
            int position;
            int itemIndex;
            // The item is null on ACTION_HOVER_EXIT (10), when the point hits no row, or when the
            // row is a header or lies past the adapter; with 2 headers, position 5 maps to item 3.
            if (event.getAction() == 10 || (position = pointToPosition((int) event.getX(), (int) event.getY())) == -1 || (itemIndex = position - headersCount) < 0 || itemIndex >= menuAdapter.getCount()) {
                menuItem = null;
            } else {
                menuItem = menuAdapter.getItem(itemIndex);
            }
            MenuItemImpl oldTarget = this.hoveredItem;
            // Calls happen only on a change, and exit always comes before enter, so moving between
            // items gives onExit(old) and then onEnter(new).
            if (oldTarget != menuItem) {
                MenuBuilder menu = menuAdapter.getAdapterMenu();
                if (oldTarget != null) {
                    this.hoverListener.onExit(menu, oldTarget);
                }
                this.hoveredItem = menuItem;
                if (menuItem != null) {
                    this.hoverListener.onEnter(menu, menuItem);
                }
            }
        }
        return super.onHoverEvent(event);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        ListMenuItemView selectedItemView = (ListMenuItemView) getSelectedView();
        if (selectedItemView != null && keyCode == this.expandKeyCode) {
            // The expand key is consumed even for a disabled item or one without a submenu, so it
            // never reaches the list's default key handling.
            if (!selectedItemView.isEnabled() || !selectedItemView.getItemData().hasSubMenu()) {
                return true;
            }
            performItemClick(selectedItemView, getSelectedItemPosition(), getSelectedItemId());
            return true;
        }
        if (selectedItemView == null || keyCode != this.collapseKeyCode) {
            return super.onKeyDown(keyCode, event);
        }
        // The collapse key clears the selection, closes the adapter's menu with close(false) and
        // is consumed.
        setSelection(-1);
        ListAdapter adapter = getAdapter();
        (adapter instanceof HeaderViewListAdapter ? (MenuAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter() : (MenuAdapter) adapter).getAdapterMenu().close(false);
        return true;
    }

    public void setHoverListener(TransitionListener transitionListener) {
        this.hoverListener = transitionListener;
    }
}
