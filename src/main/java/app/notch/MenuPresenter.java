package app.notch;

import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuView;

/**
 * State an action-menu presenter shares with its overflow popups, its posted open runnable and its
 * popup callback: the menu and its view, the overflow button, the popups now shown and the id of
 * the open sub-menu (0 when none).
 */
public final class MenuPresenter {
    public MenuBuilder menu;
    public MenuView menuView;
    public View overflowButton;
    /** Told when the menu closes or a sub-menu opens. */
    public MenuCallback callback;
    /** Handed to every popup this presenter shows. */
    public MenuCallback popupPresenterCallback;
    public OverflowMenuHelper overflowPopup;
    public OverflowMenuHelper actionButtonPopup;
    /** The open request posted to the menu view; cleared when it has run. */
    public Runnable postedOpenRunnable;
    public int openSubMenuId;
}
