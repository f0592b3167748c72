package app.notch;

/**
 * Holds a dismissal result together with whether it was cancelled.
 */
public final class ResultPair {
    public final NotificationDismissal result;
    public final boolean cancelled;

    public ResultPair(NotificationDismissal result, boolean cancelled) {
        this.result = result;
        this.cancelled = cancelled;
    }
}
