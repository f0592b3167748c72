package app.notch;

import android.app.PendingIntent;
import android.service.notification.StatusBarNotification;
import android.view.View;

import java.util.ArrayList;

/**
 * What the call detector found in a messenger's call notification: the notification and the
 * intents of its answer and decline actions, and the answer and decline views found in its layout.
 * Callers fill and clear it under its own lock.
 */
public final class MessengerCallInfo {
    public StatusBarNotification notification;
    public final ArrayList<PendingIntent> acceptIntents = new ArrayList<>();
    public final ArrayList<PendingIntent> declineIntents = new ArrayList<>();
    public final ArrayList<View> acceptViews = new ArrayList<>();
    public final ArrayList<View> declineViews = new ArrayList<>();

    public void clear() {
        notification = null;
        acceptIntents.clear();
        declineIntents.clear();
        acceptViews.clear();
        declineViews.clear();
    }
}
