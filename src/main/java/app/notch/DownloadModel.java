package app.notch;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.drawable.Drawable;

/**
 * What the download island shows and acts on: the progress pair, the notification's actions and
 * intents, and the packages involved. Both reset paths return it to these defaults.
 */
public final class DownloadModel {
    public int progress;
    public int max;
    public boolean indeterminateShown;
    public boolean completed;
    public boolean paused;
    public boolean sensitive;
    public boolean started;
    public boolean isVisible;
    public Notification.Action pauseAction;
    public Notification.Action resumeAction;
    public Notification.Action cancelAction;
    public Notification.Action pendingAction;
    public PendingIntent contentIntent;
    /** The installed package the open button launches. */
    public String packageName;
    /** The package of the last download notification shown. */
    public String lastPackage;
    public String title;
    public String appLabel;
    public String subtitle;
    public String label;
    public String detail;
    public String sourceId;
    public Object tag;
    public Drawable icon;
}
