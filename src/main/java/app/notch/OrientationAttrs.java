/*
 * Holds a one-entry attribute array containing the platform orientation attribute.
 */
package app.notch;

public abstract class OrientationAttrs {
    public static final int[] ORIENTATION_ATTRS = new int[]{android.R.attr.orientation};
}
