package app.notch;

import android.service.notification.StatusBarNotification;

/**
 * One call state that a VoIP handler read from a notification, on its way to the call island.
 * It stays valid only while its source, its notification event and its probe token are current.
 */
public final class CallEvent {
    public final VoipManager source;
    public final NotifEvent event;
    public final StatusBarNotification notification;
    public final NestedBitSet reservation;
    public final NestedBitSet probeToken;
    public final CallHandler handler;
    public final VoipState state;
    public final NotificationViews info;
    /** The handler's kind. */
    public final int id;

    public CallEvent(VoipManager source, NotifEvent event, NestedBitSet reservation, NestedBitSet probeToken,
                     CallHandler handler, VoipState state, NotificationViews info) {
        this.source = source;
        this.event = event;
        this.notification = event.notification;
        this.reservation = reservation;
        this.probeToken = probeToken;
        this.handler = handler;
        this.state = state;
        this.info = info;
        this.id = handler.type();
    }

    /** The source and the notification event are both still live. */
    public boolean isActive() {
        return source.isActive() && event.isValid();
    }

    /** Live, and the probe that produced it is still the current one. */
    public boolean isValid() {
        return isActive() && source.isCurrent(probeToken);
    }
}
