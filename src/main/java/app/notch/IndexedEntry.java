/*
 * Immutable pairing of an IndexedTarget with an int index.
 */
package app.notch;

public final class IndexedEntry {
    public final int index;
    public final IndexedTarget target;

    public IndexedEntry(IndexedTarget target, int index) {
        this.index = index;
        this.target = target;
    }
}
