package app.notch;

import android.view.View;
import android.view.WindowManager;

/**
 * An island overlay window: its host window manager, content view and edge views, and the size
 * mode it runs in (-1 while none is chosen, 1 for the expanded size).
 */
public final class IslandOverlay {
    /** The overlay currently shown, if any. */
    public static volatile IslandOverlay active;

    public WindowManager host;
    public final View contentView;
    public final EdgeViews edgeViews;
    public int sizeMode = -1;

    public IslandOverlay(WindowManager host, View contentView, EdgeViews edgeViews) {
        this.host = host;
        this.contentView = contentView;
        this.edgeViews = edgeViews;
    }

    /** Throws IllegalStateException when no overlay is shown. */
    public static IslandOverlay current() {
        IslandOverlay overlay = active;
        if (overlay == null) {
            throw new IllegalStateException("No island overlay");
        }
        return overlay;
    }

    /** The width of the content view as laid out in its expanded size. */
    public int expandedWidth() {
        return contentView.getWidth();
    }
}
