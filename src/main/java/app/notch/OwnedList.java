package app.notch;

import java.util.ArrayList;

// A list of items belonging to a CombinedObserver.
public final class OwnedList {

    /**
     * Starts empty; the owner is fixed at construction.
     */
    public final ArrayList items = new ArrayList();
    public final CombinedObserver owner;

    public OwnedList(CombinedObserver owner) {
        this.owner = owner;
    }
}
