/*
 * Holds a snapshot of one posted notification: labels, text, images, times, actions and keys, plus
 * a mutable expanded flag. An arrivalIdentity token tells separate arrivals apart. Value equality
 * and hashing cover every data field but ignore that token, so two items can be equal while
 * sameArrival says they are different arrivals; copy() produces exactly such a pair. The short
 * constructor creates a new token, and the long one accepts an existing token so that a rebuilt
 * item can keep its arrival identity.
 */
package app.notch;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Objects;

public final class NotificationItem
{
    /**
     * This is compared by reference only. A plain new Object() is used because nothing but its
     * identity matters.
     */
    public final Object arrivalIdentity;
    public final StatusBarNotification notification;
    // key is the post's formatted when-time; the status bar key is notification.getKey().
    public final String appLabel, title, text, packageName, key, groupKey, channelId;
    public final Drawable icon;
    public final Bitmap largeIcon, picture;
    public final Long postTime, timestamp;
    public final boolean ongoing;
    /**
     * This is a raw list, compared element by element in equals and hashed by content.
     */
    public final ArrayList actions;
    /**
     * This is the only non-final field, and it takes part in both equals and hashCode, so changing
     * it changes the item's equality and hash.
     */
    public Boolean expanded;

    public NotificationItem(StatusBarNotification notification, String appLabel, String title, String text, Drawable icon, Bitmap largeIcon, Bitmap picture, Long postTime, Long timestamp, String packageName, String key, boolean ongoing, ArrayList actions, String groupKey, String channelId, Boolean expanded)
    {
        // Creates a new arrival token on every call, so every item built this way is a distinct
        // arrival.
        this(new Object(), notification, appLabel, title, text, icon, largeIcon, picture, postTime, timestamp, packageName, key, ongoing, actions, groupKey, channelId, expanded);
    }

    public NotificationItem(Object arrivalIdentity, StatusBarNotification notification, String appLabel, String title, String text, Drawable icon, Bitmap largeIcon, Bitmap picture, Long postTime, Long timestamp, String packageName, String key, boolean ongoing, ArrayList actions, String groupKey, String channelId, Boolean expanded)
    {
        // A null token is rejected here, because sameArrival relies on reference comparison of
        // non-null tokens.
        this.arrivalIdentity = Objects.requireNonNull(arrivalIdentity, "arrival identity");
        this.notification = notification;
        this.appLabel = appLabel;
        this.title = title;
        this.text = text;
        this.icon = icon;
        this.largeIcon = largeIcon;
        this.picture = picture;
        this.postTime = postTime;
        this.timestamp = timestamp;
        this.packageName = packageName;
        this.key = key;
        this.ongoing = ongoing;
        this.actions = actions;
        this.groupKey = groupKey;
        this.channelId = channelId;
        this.expanded = expanded;
    }

    /**
     * Returns false if either side is null. Otherwise it is true only when both items hold the
     * very same token object, whatever their other fields are.
     */
    public static boolean sameArrival(NotificationItem left, NotificationItem right)
    {
        return left != null && right != null && left.arrivalIdentity == right.arrivalIdentity;
    }

    // The copy gets a fresh arrival identity
    public final NotificationItem copy()
    {
        // Passes the existing references, so the copy shares the same notification, bitmaps,
        // drawable and actions list rather than duplicating them.
        return new NotificationItem(notification, appLabel, title, text, icon, largeIcon, picture, postTime, timestamp, packageName, key, ongoing, actions, groupKey, channelId, expanded);
    }
    
    /**
     * Compares every data field except arrivalIdentity, which keeps equals in line with hashCode,
     * which also skips it.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;

        boolean result = false;

        if (o instanceof NotificationItem)
        {
            final NotificationItem other = (NotificationItem) o;
            result = Objects.equals(this.notification, other.notification) && Objects.equals(this.appLabel, other.appLabel) && Objects.equals(this.title, other.title) && Objects.equals(this.text, other.text) && Objects.equals(this.icon, other.icon)
                    && Objects.equals(this.largeIcon, other.largeIcon) && Objects.equals(this.picture, other.picture) && Objects.equals(this.postTime, other.postTime) && Objects.equals(this.timestamp, other.timestamp)
                    && Objects.equals(this.packageName, other.packageName) && Objects.equals(this.key, other.key) && Objects.equals(this.ongoing, other.ongoing) && Objects.equals(this.actions, other.actions)
                    && Objects.equals(this.groupKey, other.groupKey) && Objects.equals(this.channelId, other.channelId) && Objects.equals(this.expanded, other.expanded);
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        int result = Objects.hashCode(notification);
        result = 31 * result + Objects.hashCode(appLabel);
        result = 31 * result + Objects.hashCode(title);
        result = 31 * result + Objects.hashCode(text);
        result = 31 * result + Objects.hashCode(icon);
        // This line, the two Boolean.hashCode(false) lines (1237 each) and Integer.hashCode(0) mix
        // in fixed values. They shift every item's hash by the same amount and do not change which
        // items collide.
        result = 31 * result + (false ? 1 : 0);
        result = 31 * result + Objects.hashCode(largeIcon);
        result = 31 * result + Objects.hashCode(picture);
        result = 31 * result + Objects.hashCode(postTime);
        result = 31 * result + Objects.hashCode(timestamp);
        result = 31 * result + Objects.hashCode(packageName);
        result = 31 * result + Boolean.hashCode(false);
        result = 31 * result + Boolean.hashCode(false);
        result = 31 * result + Objects.hashCode(key);
        // Boolean.hashCode gives 1231 for true and 1237 for false.
        result = 31 * result + Boolean.hashCode(ongoing);
        result = 31 * result + Objects.hashCode(actions);
        result = 31 * result + Integer.hashCode(0);
        result = 31 * result + Objects.hashCode(groupKey);
        result = 31 * result + Objects.hashCode(channelId);
        result = 31 * result + Objects.hashCode(expanded);
        return result;
    }
}
