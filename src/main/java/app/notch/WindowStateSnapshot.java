/*
 * Captures a Window's attribute flags, its decor view's system UI visibility and its status bar
 * color at construction, as final values.
 */
package app.notch;

import android.view.Window;

public final class WindowStateSnapshot {
    public final int windowFlags;
    public final int systemUiVisibility;
    public final int statusBarColor;

    public WindowStateSnapshot(Window window) {
        this.windowFlags = window.getAttributes().flags;
        this.systemUiVisibility = window.getDecorView().getSystemUiVisibility();
        this.statusBarColor = window.getStatusBarColor();
    }
}
