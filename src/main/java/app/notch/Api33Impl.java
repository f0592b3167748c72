package app.notch;

import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/** Back callbacks from API 33: a plain OnBackInvokedCallback that presses back on the window. */
public class Api33Impl {
    public OnBackInvokedCallback callback;

    public OnBackInvokedCallback createCallback(HostWindow window) {
        return window::onBackPressed;
    }

    /**
     * Starts taking back presses for window from the dispatcher the view is attached to, at
     * overlay priority when asked. Only the first call registers.
     */
    public void dispatch(HostWindow window, View view, boolean overlay) {
        if (callback != null) {
            return;
        }
        OnBackInvokedDispatcher dispatcher = view.findOnBackInvokedDispatcher();
        if (dispatcher == null) {
            return;
        }
        callback = createCallback(window);
        dispatcher.registerOnBackInvokedCallback(overlay ? OnBackInvokedDispatcher.PRIORITY_OVERLAY
                : OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
