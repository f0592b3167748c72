package app.notch;

/**
 * Marker stored in a future's listener slot. CLEARED (also named EMPTY by the field-updater
 * helper) is the one value that means the slot takes no more listeners; slots are compared by
 * reference.
 */
public final class NodeState {
    public static final NodeState CLEARED = new NodeState();
    public static final NodeState EMPTY = CLEARED;

    private NodeState() {
    }
}
