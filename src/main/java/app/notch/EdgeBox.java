/*
 * Mutable rectangle of int edges tagged with the ViewHolderBase it belongs to.
 */
package app.notch;

public final class EdgeBox {
    public ViewHolderBase source;
    public int left;
    public int top;
    public int right;
    public int bottom;
}
