package app.notch;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Size-bounded disk cache kept in a directory: one file per value ("key.i", see DiskCacheEntry) and
 * an append-only journal of CLEAN, DIRTY and REMOVE lines. Entries are in access order, so trimming
 * evicts the least recently used first. Once redundant journal lines pile up, the journal is
 * rewritten on the cleanup thread (KeyCompatTask mode 1).
 */
public final class DiskCacheJournal {
    public static final String MAGIC = "libcore.io.DiskLruCache";
    public static final String VERSION = "1";

    public final File directory;
    public final File journalFile;
    public final File journalFileTmp;
    public final File journalFileBackup;
    public final int appVersion;
    public final int valueCount;
    public final long maxSize;
    public final LinkedHashMap<String, DiskCacheEntry> lruEntries = new LinkedHashMap<>(0, 0.75f, true);
    public final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    public long size;
    public int redundantOpCount;
    public Writer journalWriter;

    public DiskCacheJournal(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
        this.journalFile = new File(directory, "journal");
        this.journalFileTmp = new File(directory, "journal.tmp");
        this.journalFileBackup = new File(directory, "journal.bkp");
    }

    /** Worth rewriting once at least 2000 lines are redundant and they outnumber the entries. */
    public boolean journalRebuildRequired() {
        return redundantOpCount >= 2000 && redundantOpCount >= lruEntries.size();
    }

    public synchronized void trimToSize() throws IOException {
        while (size > maxSize) {
            Map.Entry<String, DiskCacheEntry> eldest = lruEntries.entrySet().iterator().next();
            remove(eldest.getKey());
        }
    }

    /** Deletes the entry's files unless it is being edited; returns whether it was removed. */
    public synchronized boolean remove(String key) throws IOException {
        if (journalWriter == null) {
            throw new IllegalStateException("cache is closed");
        }
        DiskCacheEntry entry = lruEntries.get(key);
        if (entry == null || entry.editor != null) {
            return false;
        }
        for (int i = 0; i < valueCount; i++) {
            File file = entry.cleanFiles[i];
            if (file.exists() && !file.delete()) {
                throw new IOException("failed to delete " + file);
            }
            size -= entry.lengths[i];
            entry.lengths[i] = 0;
        }
        redundantOpCount++;
        journalWriter.append("REMOVE ").append(key).append('\n');
        lruEntries.remove(key);
        if (journalRebuildRequired()) {
            executor.submit(new KeyCompatTask(this, 1));
        }
        return true;
    }

    /**
     * Writes a fresh journal with one line per entry to journal.tmp, then swaps it in (the old one
     * is kept as journal.bkp until the swap succeeded) and appends to it from then on.
     */
    public synchronized void rebuildJournal() throws IOException {
        if (journalWriter != null) {
            journalWriter.close();
        }
        Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFileTmp), StandardCharsets.US_ASCII));
        try {
            writer.write(MAGIC + "\n" + VERSION + "\n" + appVersion + "\n" + valueCount + "\n\n");
            for (DiskCacheEntry entry : lruEntries.values()) {
                if (entry.editor != null) {
                    writer.write("DIRTY " + entry.key + '\n');
                } else {
                    writer.write("CLEAN " + entry.key + entry.lengthsToString() + '\n');
                }
            }
        } finally {
            writer.close();
        }
        if (journalFile.exists()) {
            rename(journalFile, journalFileBackup);
        }
        rename(journalFileTmp, journalFile);
        journalFileBackup.delete();
        journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFile, true), StandardCharsets.US_ASCII));
    }

    private static void rename(File from, File to) throws IOException {
        if (to.exists() && !to.delete()) {
            throw new IOException("failed to delete " + to);
        }
        if (!from.renameTo(to)) {
            throw new IOException("failed to rename " + from + " to " + to);
        }
    }
}
