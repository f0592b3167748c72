/*
 * Immutable pairing of a PendingPresentation with an int index; it has no behavior of its own.
 */
package app.notch;

public final class IndexedRef {
    public final PendingPresentation target;
    public final int index;

    public IndexedRef(PendingPresentation target, int index) {
        this.index = index;
        this.target = target;
    }
}
