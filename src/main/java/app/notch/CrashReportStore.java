package app.notch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * The crash-report queue: one JSON file per report in one directory, at most 10 kept, none older
 * than 14 days.
 */
public final class CrashReportStore {
    public final File directory;

    public CrashReportStore(File directory) {
        this.directory = directory;
    }

    /**
     * Leftover .tmp files are deleted whatever their age. 1209600000 ms is 14 × 24 × 3600 × 1000.
     */
    public synchronized void cleanOldFiles(long now) {
        File[] listFiles = directory.listFiles();
        if (listFiles == null) {
            return;
        }
        // Reports older than 14 days are dropped.
        long cutoff = now - 1209600000L;
        for (File file : listFiles) {
            if (file.getName().endsWith(".tmp") || file.lastModified() < cutoff) {
                file.delete();
            }
        }
        File[] listCacheFiles = listCacheFiles();
        // listCacheFiles is sorted in ascending key order, so the first length - 10 entries go and
        // the last 10 stay. With 13 files, indices 0 to 2 are deleted; with 10 or fewer, none are.
        for (int i = 0; i < listCacheFiles.length - 10; i++) {
            listCacheFiles[i].delete();
        }
    }

    /**
     * Each file is read up to 131072 bytes (128 KiB). Unreadable files and files that fail to
     * parse are skipped silently.
     */
    public synchronized boolean hasRecentReport(long timestamp) {
        for (File file : listCacheFiles()) {
            try {
                byte[] bytes;
                try (InputStream fileInputStream = new FileInputStream(file)) {
                    bytes = new byte[131072];
                    int total;
                    int read;
                    for (total = 0; total < 131072; total += read) {
                        read = fileInputStream.read(bytes, total, 131072 - total);
                        if (read < 0) {
                            break;
                        }
                    }
                    if (total != 131072) {
                        bytes = Arrays.copyOf(bytes, total);
                    }
                }
                Charset charset = StandardCharsets.UTF_8;
                String json = new String(bytes, charset);
                // A match is any occurredAt within 10000 ms of timestamp in either direction. For example,
                // occurredAt 1000 and timestamp 9000 differ by 8000 and match. A missing occurredAt reads
                // as 0.
                if (Math.abs(new JSONObject(json).optLong("occurredAt", 0L) - timestamp) <= 10000L) {
                    return true;
                }
            } catch (Exception unused) {
            }
        }
        return false;
    }

    /**
     * listFiles returns null when the directory is missing or cannot be read. Returning an empty
     * array lets callers loop without a null check.
     */
    public synchronized File[] listCacheFiles() {
        File[] listFiles = directory.listFiles(new JsonFileFilter());
        if (listFiles == null) {
            return new File[0];
        }
        Arrays.sort(listFiles, Comparator.comparingLong(File::lastModified));
        return listFiles;
    }

    /**
     * Old files are cleaned before this report's .tmp is written, so the cleanup cannot delete the
     * file being written. Both methods synchronize on this instance.
     */
    public synchronized boolean saveReport(JSONObject report, long now) {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return false;
        }
        cleanOldFiles(now);
        byte[] bytes = report.toString().getBytes(StandardCharsets.UTF_8);
        // The 131072-byte cap matches the read limit in hasRecentReport, so any saved report can
        // be read back whole.
        if (bytes.length > 131072) {
            return false;
        }
        String reportId = report.optString("reportId", "");
        File tmpFile = new File(directory, reportId + ".tmp");
        File jsonFile = new File(directory, reportId + ".json");
        try (OutputStream fileOutputStream = new FileOutputStream(tmpFile)) {
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
        } catch (Exception unused) {
            tmpFile.delete();
            return false;
        }
        // The bytes go to a .tmp file that is renamed to .json only after a full write, so a .json
        // never holds a partial report. A failed write or rename deletes the .tmp and returns
        // false.
        if (!tmpFile.renameTo(jsonFile)) {
            tmpFile.delete();
            return false;
        }
        File[] listCacheFiles = listCacheFiles();
        // The trim runs again because the new file may be the eleventh.
        for (int i = 0; i < listCacheFiles.length - 10; i++) {
            listCacheFiles[i].delete();
        }
        return true;
    }
}
