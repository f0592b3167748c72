/*
 * Static pass-throughs that forward a search request, or an action-mode start with its type, to
 * the given Window.Callback and return its answer.
 */
package app.notch;

import android.view.ActionMode;
import android.view.SearchEvent;
import android.view.Window;

public abstract class WindowCallbackHelper {
    public static boolean dispatchSearchRequested(Window.Callback callback, SearchEvent ev) {
        return callback.onSearchRequested(ev);
    }


    public static ActionMode startActionMode(Window.Callback callback, ActionMode.Callback callback2, int i) {
        return callback.onWindowStartingActionMode(callback2, i);
    }
}
