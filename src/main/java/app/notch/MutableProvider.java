package app.notch;

/**
 * The sending side of a channel: trySend offers an element without suspending and returns the
 * channel's result for that attempt.
 */
public interface MutableProvider {
    Object trySend(Object element);
}
