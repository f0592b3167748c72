/*
 * Holds an app's icon, key and display name; the constructor checks the key and the name with
 * requireNonBlank, while the icon is stored unchecked.
 */
package app.notch;

import android.graphics.drawable.Drawable;

public final class AppEntry {
    public final Drawable icon;
    public final String appKey;
    public final String appName;

    public AppEntry(Drawable icon, String appKey, String appName) {
        SectionedListAdapter.requireNonBlank(appKey, "app key");
        this.appKey = appKey;
        SectionedListAdapter.requireNonBlank(appName, "app name");
        this.appName = appName;
        this.icon = icon;
    }
}
