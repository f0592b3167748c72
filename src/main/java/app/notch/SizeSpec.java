/*
 * Stores size, offset and scale; valid needs size above zero and i3 at most i4, e.g. size 10, i3
 * 2, i4 5 is valid.
 */
package app.notch;

public final class SizeSpec {
    public final int size;
    public final int offset;
    public final float scale;
    public final boolean valid;

    public SizeSpec(int size, int offset, int i3, int i4, float scale) {
        this.size = size;
        this.offset = offset;
        this.scale = scale;
        this.valid = size > 0 && i3 <= i4;
    }
}
