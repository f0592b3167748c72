package app.notch;

import android.content.Context;
import android.service.notification.StatusBarNotification;

/**
 * One app's VoIP call notifications: which notifications are its calls, which call states a
 * notification shows, and the views its island is drawn from.
 */
public interface CallHandler {
    /** Whether the notification is one of this handler's call notifications. */
    boolean matches(StatusBarNotification sbn);

    /** Whether a removed notification ends the call it showed. */
    boolean accepts(StatusBarNotification sbn);

    /** The call states the notification shows, in the order they are applied. */
    VoipState[] states(Context context, StatusBarNotification sbn);

    NotificationViews provider();

    /** This handler's kind; a call event carries it as its id. */
    int type();
}
