/*
 * Two static key sets, each built once at class load from literal field names by
 * TaggedHolder.escapeJsonArray.
 */
package app.notch;

abstract public class ParsingKeys {
    public static final TaggedHolder seriesKeys = TaggedHolder.escapeJsonArray("ch", "size", "w", "style", "fFamily", "data");
    public static final TaggedHolder shapeKeys = TaggedHolder.escapeJsonArray("shapes");
}
