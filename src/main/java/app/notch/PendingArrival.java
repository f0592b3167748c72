package app.notch;

/**
 * A notification arrival waiting for the island to show it (NotchFocusController.pendingArrival):
 * the scroll snapshot it was taken with, whether it is to be focused, and whether it was dropped.
 */
public final class PendingArrival {
    public final ScrollSnapshot snapshot;
    public boolean active;
    public boolean cancelled;

    public PendingArrival(ScrollSnapshot snapshot) {
        this.snapshot = snapshot;
    }
}
