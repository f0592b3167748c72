package app.notch;

/** Field names matched when reading the JSON object. */
public abstract class ViewPropertyKeys {

    /**
     * These short names must match the JSON field names exactly.
     */
    public static final TaggedHolder KEYS =
            TaggedHolder.escapeJsonArray("nm", "p", "s", "r", "hd");

}
