package app.notch;

import android.window.OnBackAnimationCallback;
import android.window.OnBackInvokedCallback;

/** Back callbacks from API 34: an OnBackAnimationCallback, so predictive back can run. */
public final class Api34Impl extends Api33Impl {
    @Override
    public OnBackInvokedCallback createCallback(HostWindow window) {
        return (OnBackAnimationCallback) window::onBackPressed;
    }
}
