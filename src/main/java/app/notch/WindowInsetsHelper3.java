/*
 * Passes the flag straight to Window.setDecorFitsSystemWindows, which needs API level 30 or later.
 */
package app.notch;

import android.view.Window;

public abstract class WindowInsetsHelper3 {
    public static void setFitsSystemWindows(Window window, boolean z) {
        window.setDecorFitsSystemWindows(z);
    }
}
