package app.notch;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Set;

/**
 * Maps an int key type to a SlidingCounter bucket.
 */
public final class SparseListHolder {

    public SparseArray buckets;
    public int size;
    public Set listeners;

    /**
     * Releases all binding resources across every bucket.
     */
    public final void releaseAll() {
        // buckets must be set before this call. Each recycled view is checked before its list is
        // cleared. The buckets themselves stay in the map, empty.
        for (int i = 0; i < buckets.size(); i++) {
            SlidingCounter bucket = (SlidingCounter) buckets.valueAt(i);
            ArrayList recycled = bucket.items;
            for (int j = 0; j < recycled.size(); j++) {
                CookUiHelper.checkPoolingContainer(((ViewHolderBase) recycled.get(j)).itemView);
            }
            bucket.items.clear();
        }
    }

    /**
     * Returns or lazily creates the bucket for a key type.
     */
    public final SlidingCounter bucketFor(int keyType) {
        // SparseArray.get returns null for an absent key, which triggers the lazy create.
        Object bucket = buckets.get(keyType);
        if (bucket == null) {
            bucket = new SlidingCounter();
            buckets.put(keyType, bucket);
        }
        return (SlidingCounter) bucket;
    }
}
