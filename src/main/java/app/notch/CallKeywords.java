package app.notch;

/**
 * Identity token tagged with a kind. Callers use the shared instances as map keys and markers,
 * and kind 0 instances as the default value of a notification record's text slots.
 */
public final class CallKeywords {
    public static final CallKeywords variant11 = new CallKeywords(11);
    public static final CallKeywords variant20 = new CallKeywords(20);
    public static final CallKeywords variant28 = new CallKeywords(28);

    public final int kind;

    public CallKeywords(int kind) {
        this.kind = kind;
    }
}
