/*
 * Mutable pair of x and y offsets, both starting at zero.
 */
package app.notch;

public final class MutablePointF {
    public float offsetX;
    public float offsetY;

    public MutablePointF() {
    }

    /**
     * The int argument is ignored.
     */
    public MutablePointF(int i) {
        this();
    }
}
