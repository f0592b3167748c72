package app.notch;

import android.graphics.drawable.Drawable;

/**
 * Plain holder of an app's icon, package name and display label, each set once. Every reader
 * takes label as the app's key (its package name, as the stores and the island read it) and
 * packageName as the name shown.
 */
public final class AppIconInfo {
    public final Drawable icon;
    public final String label;
    public final String packageName;

    public AppIconInfo(Drawable icon, String label, String packageName) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
    }
}
