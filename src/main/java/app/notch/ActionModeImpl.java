/*
 * An appcompat ActionMode that keeps its items in its own MenuBuilder and shows its title,
 * subtitle and custom view through the host's contextView. The constructor registers this object
 * as the menu's callback, so item selections and menu mode changes come back here and are passed
 * on to the NotchBinding callback. Most calls act only while host.actionMode is this instance.
 * finish clears both the callback and that field, after which invalidate does nothing and menu
 * selections return false.
 */
package app.notch;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;
import androidx.appcompat.view.menu.MenuBuilder;

public final class ActionModeImpl extends ActionMode implements MenuBuilder.Callback {
    public final Context context;
    public final MenuBuilder menu;
    /**
     * Weak, so holding the mode does not keep a removed custom view alive; getCustomView returns
     * null when no view was set or the view has been collected.
     */
    public WeakReference customViewRef;
    public final DecorActionBar host;
    public NotchBinding callback;

    public ActionModeImpl(DecorActionBar host, Context context, NotchBinding callback) {
        this.host = host;
        this.context = context;
        this.callback = callback;
        MenuBuilder menuBuilder = new MenuBuilder(context);
        // 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM, used as the show-as-action value for items added
        // to this menu.
        menuBuilder.setDefaultShowAsAction(1);
        this.menu = menuBuilder;
        this.menu.setCallback(this);
    }

    @Override
    public final void finish() {
        DecorActionBar host = this.host;
        if (host.actionMode == this) {
            // While the host defers destruction, the mode and its callback are parked on the host
            // for later instead of finishActionMode running now.
            if (host.deferDestroy) {
                host.deferredDestroyActionMode = this;
                host.deferredModeDestroyCallback = this.callback;
            } else {
                this.callback.finishActionMode(this);
            }
            // Cleared before host.actionMode is reset, so the menu callbacks below see null and
            // stop forwarding once finishing starts.
            this.callback = null;
            host.animateToMode(false);
            ActionBarContextView actionBarContextView = host.contextView;
            if (actionBarContextView.n == null) {
                actionBarContextView.e();
            }
            host.overlayLayout.setHideOnContentScrollEnabled(host.hideOnContentScroll);
            host.actionMode = null;
        }
    }

    @Override
    public final View getCustomView() {
        WeakReference weakReference = this.customViewRef;
        if (weakReference != null) {
            return (View) weakReference.get();
        }
        return null;
    }

    @Override
    public final MenuBuilder getMenu() {
        return this.menu;
    }

    @Override
    public final MenuInflater getMenuInflater() {
        return new CompatMenuInflater(this.context);
    }

    @Override
    public final CharSequence getSubtitle() {
        return this.host.contextView.getSubtitle();
    }

    @Override
    public final CharSequence getTitle() {
        return this.host.contextView.getTitle();
    }

    @Override
    public final void invalidate() {
        if (this.host.actionMode == this) {
            MenuBuilder menu = this.menu;
            // Item-change notifications are held while the callback prepares the menu and released
            // in finally, so they resume even if prepareActionMode throws.
            menu.stopDispatchingItemsChanged();
            try {
                this.callback.prepareActionMode(this, menu);
            } finally {
                menu.startDispatchingItemsChanged();
            }
        }
    }

    @Override
    public final boolean isTitleOptional() {
        return this.host.contextView.v;
    }

    @Override
    public final void setCustomView(View view) {
        this.host.contextView.setCustomView(view);
        this.customViewRef = new WeakReference(view);
    }

    @Override
    public final void setSubtitle(int i) {
        setSubtitle((CharSequence) this.host.context.getResources().getString(i));
    }

    @Override
    public final void setSubtitle(CharSequence charSequence) {
        this.host.contextView.setSubtitle(charSequence);
    }

    @Override
    public final void setTitle(int i) {
        setTitle((CharSequence) this.host.context.getResources().getString(i));
    }

    @Override
    public final void setTitle(CharSequence charSequence) {
        this.host.contextView.setTitle(charSequence);
    }

    @Override
    public final void setTitleOptionalHint(boolean z) {
        super.setTitleOptionalHint(z);
        // super records the hint on the base ActionMode before the hint is passed to the context
        // view.
        this.host.contextView.setTitleOptional(z);
    }

    @Override
    public final void onMenuModeChange(MenuBuilder menuBuilder) {
        if (this.callback != null) {
            invalidate();
            OverflowMenuPresenter menuPresenter = this.host.contextView.g;
            if (menuPresenter != null) {
                menuPresenter.showOverflowMenu();
            }
        }
    }

    @Override
    public final boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        NotchBinding notchBinding = this.callback;
        if (notchBinding != null) {
            // Throws ClassCastException if the binding's primary is not a NotchSettings.
            return ((NotchSettings) notchBinding.primary).dispatchActionItemClicked(this, menuItem);
        }
        return false;
    }
}
