package app.notch;

/**
 * The edit in progress on one DiskCacheEntry; while an entry has one, the journal lists it as DIRTY.
 */
public final class DiskCacheEditor {
    public final DiskCacheEntry entry;

    public DiskCacheEditor(DiskCacheEntry entry) {
        this.entry = entry;
    }
}
