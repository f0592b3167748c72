package app.notch;

/** A snapshot of one accessibility window, taken once so later steps need not query it again. */
public final class WindowEntry {
    public final int windowId;
    public final int windowType;
    public final int layer;
    public final boolean active;
    public final boolean pictureInPicture;

    public WindowEntry(int windowId, int windowType, int layer, boolean active, boolean pictureInPicture) {
        this.windowId = windowId;
        this.windowType = windowType;
        this.layer = layer;
        this.active = active;
        this.pictureInPicture = pictureInPicture;
    }
}
