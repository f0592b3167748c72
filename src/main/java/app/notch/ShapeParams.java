/*
 * Holds a scale, a flag array, two ints, an enabled flag and a mode as final fields, all set once
 * by the constructor.
 */
package app.notch;

public final class ShapeParams {
    public final float scale;
    public final boolean[] flags;
    public final int count;
    public final int limit;
    public final boolean enabled;
    public final int mode;

    public ShapeParams(float scale, boolean[] flags, int count, int limit, boolean enabled, int mode) {
        this.scale = scale;
        // Cloning keeps later edits to the caller's array out of this object. A null array throws
        // NullPointerException.
        this.flags = flags.clone();
        this.count = count;
        this.limit = limit;
        this.enabled = enabled;
        this.mode = mode;
    }
}
