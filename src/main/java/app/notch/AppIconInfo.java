package app.notch;

import android.graphics.drawable.Drawable;

/**
 * Plain holder of an app's icon, display label and package name, each set once.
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
