package app.notch;

import android.graphics.drawable.Drawable;

/** An installed app's label and icon, read off the main thread for the install-finished view. */
public final class FetchResult {
    public final String label;
    public final Drawable icon;

    public FetchResult(String label, Drawable icon) {
        this.label = label;
        this.icon = icon;
    }
}
