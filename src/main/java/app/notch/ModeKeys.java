/*
 * Holds one shared tagged holder built from three short mode keys.
 */
package app.notch;

public abstract class ModeKeys {
    public static final TaggedHolder modeNames = TaggedHolder.escapeJsonArray("nm", "mm", "hd");
}
