package app.notch;

/**
 * Bound to a target, with a variant saying which job it does for it; in AppHolder.collectWithSuspend
 * the target is the Acceptor that takes each channel element.
 */
public final class CallDetector {
    public final Object target;
    public final int variant;

    public CallDetector(Object target, int variant) {
        this.target = target;
        this.variant = variant;
    }
}
