package app.notch;

import android.content.Context;
import android.service.notification.StatusBarNotification;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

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

    /** The descriptor of each handler, made on first use; weak keys, so a dropped handler leaves. */
    Map<CallHandler, ConfigSource> descriptors = Collections.synchronizedMap(new WeakHashMap<>());

    /** This handler's descriptor; its state holder keeps the handler's per-call values. */
    default ConfigSource descriptor() {
        return descriptors.computeIfAbsent(this, handler -> new ConfigSource(new StateHolder(), 0));
    }
}
