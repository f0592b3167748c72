/*
 * Immutable label with an index, a rank and an extent; the three-argument constructor passes
 * pairId as index, its index argument as rank, and -1 as extent.
 */
package app.notch;

public final class IndexedLabel {
    public final String label;
    public final int index;
    public final int rank;
    public final int extent;

    public IndexedLabel(int index, int rank, int range, String description) {
        label = description;
        this.index = index;
        this.rank = rank;
        extent = range;
    }

    public IndexedLabel(String value, int pairId, int index) {
        this(pairId, index, -1, value);
    }
}
