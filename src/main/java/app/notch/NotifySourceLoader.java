package app.notch;

/** Loads one notification source at a time; a result counts only while its source is still the current one. */
public final class NotifySourceLoader {
    /** The source being loaded now, or null. */
    public NotifySource current;

    public final boolean isCurrent(NotifySource source) {
        return source != null && current == source;
    }
}
