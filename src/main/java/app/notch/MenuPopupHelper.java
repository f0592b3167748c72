package app.notch;

import android.view.View;
import android.view.Window;

/**
 * A toolbar's title-area menu: the view it is anchored to, its title and the window callback that
 * receives the home item while dispatch is enabled.
 */
public final class MenuPopupHelper {
    public final View view;
    public CharSequence title;
    public Window.Callback callback;
    public boolean dispatchEnabled;

    public MenuPopupHelper(View view, CharSequence title, Window.Callback callback) {
        this.view = view;
        this.title = title;
        this.callback = callback;
    }
}
