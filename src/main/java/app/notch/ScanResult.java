package app.notch;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;

/** The alarm notification as last scanned: its app, intents and buttons, and the alarm page state. */
public final class ScanResult {
    public String packageName;
    public PendingIntent contentIntent;
    /** True when the notification offered no dismiss or snooze button. */
    public boolean actionless;
    public Notification.Action dismissAction;
    public Notification.Action snoozeAction;
    /** Fetched on first use and kept. */
    public KeyguardManager keyguardManager;
    public boolean keyguardLocked;
    /** Buttons are pressed through the accessibility service instead of the notification. */
    public boolean accessibilityMode;
    public boolean active;
    public boolean pending;
    public boolean found;
    public String label = "";
    public Object source;
    public Object result;
}
