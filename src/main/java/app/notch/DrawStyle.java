/*
 * Plain mutable holder for a drawing color, a style code and a stroke width.
 */
package app.notch;

public final class DrawStyle {

    public int color;
    public int style;
    public float width;

}
