/*
 * Plain mutable holder for one touch point's x, y and timestamp, with no logic.
 */
package app.notch;

public final class TouchSample {
    public float x;
    public float y;
    public long timestamp;
}
