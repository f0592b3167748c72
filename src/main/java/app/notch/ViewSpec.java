package app.notch;

/**
 * Says how a pooled item is reset before it goes back to its pool: kind 13 leaves it as it is,
 * every other kind clears it as a List (see AuthorityNode.releasePoolItem).
 */
public final class ViewSpec {
    public final int kind;

    public ViewSpec(int kind) {
        this.kind = kind;
    }
}
