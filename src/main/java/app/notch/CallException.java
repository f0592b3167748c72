package app.notch;

/**
 * A weather island step that cannot go on: its model, view or resource is not in the state the
 * step needs. The owning scope reports it and drops the step.
 */
public final class CallException extends RuntimeException {
    public CallException(String message) {
        super(message);
    }
}
