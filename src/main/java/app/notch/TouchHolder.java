package app.notch;

/**
 * A row the drag helper is still settling (as ItemTouchHelper's recover animation): where it sits
 * (offsetX/offsetY), the action it came from (flags), whether a new gesture took it over
 * (removed) and whether it has settled (selected).
 */
public final class TouchHolder {
    public final ViewHolderBase viewHolder;
    public final int flags;
    public float offsetX;
    public float offsetY;
    public boolean removed;
    public boolean selected;

    public TouchHolder(ViewHolderBase viewHolder, int flags, float offsetX, float offsetY) {
        this.viewHolder = viewHolder;
        this.flags = flags;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
