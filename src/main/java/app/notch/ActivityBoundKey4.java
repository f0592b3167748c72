package app.notch;

/**
 * Process-wide cache of the download notification last bound to the views; cleared when they reset.
 */
public final class ActivityBoundKey4 {
    public static volatile Object notificationCache;
}
