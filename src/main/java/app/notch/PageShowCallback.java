package app.notch;

import java.util.function.IntSupplier;

/**
 * Reports the current entry value of one expanded page's slot (0 while the page is shown). It is
 * read on every call, not cached.
 */
public final class PageShowCallback implements IntSupplier {
    public final IslandAnimationController owner;
    public final LayoutType type;

    public PageShowCallback(IslandAnimationController owner, LayoutType type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public final int getAsInt() {
        return owner.pageStates.expandedSlot(type).visibility;
    }
}
