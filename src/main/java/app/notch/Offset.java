/*
 * Immutable point given by x and y floats, plus an enabled flag.
 */
package app.notch;

public final class Offset {
    public final float x;
    public final float y;
    public final boolean enabled;

    public Offset(float x, float y, boolean enabled) {
        this.enabled = enabled;
        this.x = x;
        this.y = y;
    }
}
