/*
 * Holds one notification's key, flags and item, works out whether the entry preempts, and attaches
 * the focus lock token only when it does.
 */
package app.notch;

import java.util.Objects;

public final class NotificationEntry {
    public final String key;
    public final NotificationItem notification;
    public final boolean silent;
    public final boolean dismissable;
    public final boolean ongoing;
    public final boolean preempting;
    public final Object extra;

    public NotificationEntry(String notificationKey, boolean ongoing, boolean dismissable, NotificationItem notification, boolean preemptable, boolean silent) {
        this.silent = silent;
        // A null key throws NullPointerException with the message "notificationKey"; the
        // notification item is not checked.
        this.key = Objects.requireNonNull(notificationKey, "notificationKey");
        this.ongoing = ongoing;
        this.dismissable = dismissable;
        this.notification = notification;
        // Silent entries never preempt, even when marked preemptable.
        boolean z = preemptable && !silent;
        this.preempting = z;
        // extra is NotchFocusController.lockToken for a preempting entry and null otherwise.
        this.extra = z ? NotchFocusController.lockToken : null;
    }
}
