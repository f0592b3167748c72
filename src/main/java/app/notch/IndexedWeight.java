/*
 * Immutable pair of an int index and a float weight, both fixed at construction.
 */
package app.notch;

/**
 * 索引与权重的配对
 */
public final class IndexedWeight {
    public final int index;
    public final float weight;

    public IndexedWeight(int indexValue, float weightValue) {
        this.index = indexValue;
        this.weight = weightValue;
    }
}
