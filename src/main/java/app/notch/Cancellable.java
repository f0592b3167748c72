package app.notch;

/** An operation that reports whether it is still active and can be cancelled. */
public interface Cancellable {
    boolean isActive();
    void cancel();
}
