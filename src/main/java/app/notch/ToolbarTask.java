/*
 * Runs one of two toolbar actions chosen by kind. Kind 0 reads toolbar.O as an
 * ExpandedMenuPresenter and collapses the action view of that presenter's currentItem. Nothing
 * happens if either the presenter or the item is null. Any other kind calls toolbar.n().
 */
package app.notch;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.view.menu.MenuItemImpl;

public final class ToolbarTask implements Runnable {
    public final int kind;
    public final Toolbar toolbar;

    public ToolbarTask(Toolbar toolbar, int kind) {
        this.kind = kind;
        this.toolbar = toolbar;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Toolbar toolbar = this.toolbar;
                ExpandedMenuPresenter presenter = toolbar.O;
                MenuItemImpl item = presenter == null ? null : presenter.currentItem;
                if (item != null) {
                    item.collapseActionView();
                    break;
                }
                break;
            default:
                Toolbar toolbar2 = this.toolbar;
                toolbar2.n();
                break;
        }
    }
}
