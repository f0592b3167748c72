package app.notch;

import android.service.notification.StatusBarNotification;

/**
 * The caller lookup for one call notification. Its first run starts the lookup
 * (NativeCallSession.handleCallNotification) with itself as the step that follows; when the lookup
 * chain hands back (a label was set, nothing matched, or screening took over), the second run
 * finishes the task.
 */
public final class NotificationRunnable2 implements Runnable {
    public final NativeCallSession session;
    public final WeatherCallTask task;
    public final StatusBarNotification notification;
    public boolean started;

    public NotificationRunnable2(NativeCallSession session, WeatherCallTask task, StatusBarNotification notification) {
        this.session = session;
        this.task = task;
        this.notification = notification;
    }

    @Override
    public final void run() {
        if (!started) {
            started = true;
            session.handleCallNotification(task, notification, this);
            return;
        }
        task.finish(null);
    }
}
