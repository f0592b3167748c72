package app.notch;

import java.util.concurrent.Callable;

/**
 * Pairs an item with its index; as a Callable the index picks the music query NotchPresentGate
 * runs off the main thread: 0 the scene's followed media controller (null without one), 1 whether
 * that media session is active.
 */
public final class IndexedItem implements Callable {
    public final int index;
    public final ViewStateWrapper item;

    /**
     * The argument order is item then index, the reverse of the field order.
     */
    public IndexedItem(ViewStateWrapper item, int index) {
        this.index = index;
        this.item = item;
    }

    @Override
    public final Object call() {
        MediaSessionTracker tracker = this.item.owner2.touchOwner;
        if (this.index == 0) {
            return tracker == null ? null : tracker.controller;
        }
        return tracker != null && tracker.hasSession && tracker.active;
    }
}
