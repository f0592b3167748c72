package app.notch;

/** Which music layout the island shows now, and whether a layout is on screen (visibility 0). */
public final class IslandCore {
    public final IslandContext host;
    public LayoutType currentLayout;

    public IslandCore(IslandContext host, LayoutType currentLayout) {
        this.host = host;
        this.currentLayout = currentLayout;
    }

    public final boolean isDisplayed(LayoutType layout) {
        return layout != null && host.state.expandedSlot(layout).visibility == 0;
    }
}
