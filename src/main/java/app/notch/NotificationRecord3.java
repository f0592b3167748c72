/*
 * Immutable record of one notification's package, title, text, subtext, channel, icon and ongoing
 * flag. The constructor throws IllegalArgumentException if any of the five strings is null, while
 * the icon is stored unchecked and may be null.
 */
package app.notch;

import android.graphics.drawable.Drawable;

public final class NotificationRecord3 {
    public final String packageName;
    public final String title;
    public final String text;
    public final String subText;
    public final String channelId;
    public final Drawable icon;
    public final boolean ongoing;

    public NotificationRecord3(String packageName, String title, String text, String subText, String channelId, Drawable icon, boolean ongoing) {
        if (packageName == null || title == null || text == null || subText == null || channelId == null) {
            throw new IllegalArgumentException("Notification record strings are required");
        }
        this.packageName = packageName;
        this.title = title;
        this.text = text;
        this.subText = subText;
        this.channelId = channelId;
        this.icon = icon;
        this.ongoing = ongoing;
    }
}
