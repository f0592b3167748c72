package app.notch;

import java.util.function.Consumer;

/**
 * Consumer of a dismissal step's outcome. Kind 14 (owner a NotificationDismissal) runs the next
 * step whatever the outcome; kind 15 (owner the WeatherForecast page host of a dismissal) runs the
 * next step after a successful renderer and otherwise finishes the dismissal with the failure.
 */
public final class ClearCallback implements Consumer {
    public final Object owner;
    public final int kind;
    public final Runnable next;

    public ClearCallback(Object owner, int kind, Runnable next) {
        this.owner = owner;
        this.kind = kind;
        this.next = next;
    }

    @Override
    public final void accept(Object outcome) {
        if (kind == 14) {
            ((NotificationDismissal) owner).runWhenActive(next);
            return;
        }
        NotificationDismissal dismissal = (NotificationDismissal) ((WeatherForecast) owner).owner;
        Exception failure = (Exception) outcome;
        if (failure != null) {
            dismissal.finish(failure);
        } else {
            dismissal.runWhenActive(next);
        }
    }
}
