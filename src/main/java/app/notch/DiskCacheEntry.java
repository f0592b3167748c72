/*
 * Holds one key's state in a disk cache journal. It keeps a length, a clean file and a temporary
 * dirty file for each value slot, sized by the journal's valueCount, plus a readable flag and the
 * current editor.
 */
package app.notch;

import java.io.File;

public final class DiskCacheEntry {
    public boolean readable;
    public final long[] lengths;
    public final String key;
    public DiskCacheEditor editor;
    public final DiskCacheJournal journal;
    public final File[] cleanFiles;
    public final File[] dirtyFiles;

    public DiskCacheEntry(final DiskCacheJournal journal, final String key) {
        this.journal = journal;
        this.key = key;
        final int j = journal.valueCount;
        this.lengths = new long[j];
        this.cleanFiles = new File[j];
        this.dirtyFiles = new File[j];
        // One builder is reused for every slot. After "key." the slot index is appended for the
        // clean name, then ".tmp" for the dirty name, and the builder is truncated back to "key.".
        // For key "a" and slot 1 this gives "a.1" and "a.1.tmp" in the journal directory.
        final StringBuilder sb = new StringBuilder(key);
        sb.append('.');
        final int length = sb.length();
        for (int i = 0; i < journal.valueCount; ++i) {
            sb.append(i);
            this.cleanFiles[i] = new File(journal.directory, sb.toString());
            sb.append(".tmp");
            this.dirtyFiles[i] = new File(journal.directory, sb.toString());
            sb.setLength(length);
        }
    }

    /**
     * Each length is preceded by a space, so lengths {3, 10} give " 3 10" and zero slots give an
     * empty string.
     */
    public final String lengthsToString() {
        final StringBuilder sb = new StringBuilder();
        final long[] lengths = this.lengths;
        for (int length = lengths.length, i = 0; i < length; ++i) {
            final long n = lengths[i];
            sb.append(' ');
            sb.append(n);
        }
        return sb.toString();
    }
}
