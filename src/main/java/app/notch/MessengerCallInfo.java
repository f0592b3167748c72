package app.notch;

import android.app.PendingIntent;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;

/**
 * What the call detector found in a messenger's call notification: the notification and the
 * intents of its answer and decline actions. Callers fill and clear it under its own lock.
 */
public final class MessengerCallInfo {
    public StatusBarNotification notification;
    public final ArrayList<PendingIntent> acceptIntents = new ArrayList<>();
    public final ArrayList<PendingIntent> declineIntents = new ArrayList<>();

    public void clear() {
        notification = null;
        acceptIntents.clear();
        declineIntents.clear();
    }
}
