/*
 * Immutable value grouping a MenuPopupWindow, a MenuBuilder and an int count, all set once.
 */
package app.notch;

import androidx.appcompat.view.menu.MenuBuilder;


public final class TripleHolder {

    public final MenuPopupWindow source;
    public final MenuBuilder provider;
    public final int count;

    public TripleHolder(MenuPopupWindow source, MenuBuilder provider, int count){
        this.source = source;
        this.provider = provider;
        this.count = count;
    }
}
