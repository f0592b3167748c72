package app.notch;

import android.app.PendingIntent;
import android.view.View;

/**
 * What a call notification parser read from one notification: texts, icons (a Bitmap or a
 * Drawable), the action intents and the views found in its custom layout. Parsers reuse one
 * instance, so every field holds the last value written.
 */
public final class NotificationViews implements Cloneable {
    public String title;
    public String text;
    public String primaryText;
    public String secondaryText;
    public String appName;
    public String caller;

    public Object icon;
    public Object largeIcon;
    public Object appIcon;
    public Object fallbackIcon;
    public Object picture;
    /** Detector-specific state kept with the results. */
    public Object holder;

    public PendingIntent contentIntent;
    public PendingIntent acceptIntent;
    public PendingIntent answerIntent;
    public PendingIntent declineIntent;
    public PendingIntent hangUpIntent;
    public PendingIntent primaryIntent;
    public PendingIntent secondaryIntent;
    public PendingIntent firstActionIntent;
    public PendingIntent secondActionIntent;

    public View contentView;
    public View bigContentView;
    public View headerView;
    public View answerButton;
    public View declineButton;
    public View footer;

    /** A shallow copy, taken before the parser's shared instance is written again. */
    public NotificationViews copy() {
        try {
            return (NotificationViews) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
