package app.notch;

import android.window.OnBackInvokedCallback;

/** Back callbacks from API 33: a plain OnBackInvokedCallback that presses back on the window. */
public class Api33Impl {
    public OnBackInvokedCallback createCallback(HostWindow window) {
        return window::onBackPressed;
    }
}
