/*
 * Immutable pair of an arbitrary value and an integer tag, both set at construction.
 */
package app.notch;

public final class TaggedValue {
    public final Object value;
    public final int tag;

    public TaggedValue(Object val, int tag) {
        this.value = val;
        this.tag = tag;
    }
}
