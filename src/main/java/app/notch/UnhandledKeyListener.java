/*
 * Listener for unhandled key events whose callback always throws, because throw null raises a
 * NullPointerException.
 */
package app.notch;

import android.view.KeyEvent;
import android.view.View;

public final class UnhandledKeyListener implements View.OnUnhandledKeyEventListener {
    @Override
    public final boolean onUnhandledKeyEvent(View view, KeyEvent event) {
        throw null;
    }
}
