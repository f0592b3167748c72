/*
 * Groups the four attribute names fFamily, fName, fStyle and ascent into one TaggedHolder built by
 * TaggedHolder.escapeJsonArray.
 */
package app.notch;

public abstract class FontAttributes {
    public static final TaggedHolder attributeNames = TaggedHolder.escapeJsonArray("fFamily", "fName", "fStyle", "ascent");
}
