package app.notch;

/** Process-wide state of the notification notch: whether it is shown expanded. */
public final class NotchFlags {
    public static volatile boolean expanded;

    private NotchFlags() {
    }

    public static void setExpanded(boolean value) {
        expanded = value;
    }
}
