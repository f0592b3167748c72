package app.notch;

/**
 * What the notification detail page shows at one moment: whether it is expanded and pinned, its
 * mode (1 no pager item, 2 reply layout showing, 3 an item), the expanded slot's visibility
 * (0 is View.VISIBLE) and the pager's current index.
 */
public final class DetailState {
    public boolean expanded;
    public boolean active;
    public int mode;
    public int pending;
    public int index;
}
