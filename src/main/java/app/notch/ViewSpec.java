package app.notch;

/**
 * Tells an object pool how a released item is reset, by kind: 13 leaves it as it is, every other
 * kind clears it as a List (see AuthorityNode.releasePoolItem).
 */
public final class ViewSpec {
    public final int kind;

    public ViewSpec(int kind) {
        this.kind = kind;
    }
}
