package app.notch;

/** A rectangle on the screen, in pixels, that the notch island may occupy. */
public final class NotchBounds {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public NotchBounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
