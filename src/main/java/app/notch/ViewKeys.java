/*
 * Holds three shared TaggedHolder keys, each built by escapeJsonArray from a short list of field
 * names.
 */
package app.notch;

public abstract class ViewKeys {
    public static final TaggedHolder keyEventPath =
            TaggedHolder.escapeJsonArray("s", "e", "o", "r");
    public static final TaggedHolder keyTogglePath =
            TaggedHolder.escapeJsonArray("fc", "sc", "sw", "t", "o");
    public static final TaggedHolder keyAppPath =
            TaggedHolder.escapeJsonArray("s", "a");
}
