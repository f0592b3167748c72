package app.notch;

/**
 * A full-span item of a staggered grid, by adapter position; the position follows inserts and
 * removals before it.
 */
public final class SpanItem {
    public int position;

    public SpanItem(int position) {
        this.position = position;
    }
}
