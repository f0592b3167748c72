/*
 * Supplies one input to a callback, chosen by kind. Kind 0 treats data as a Context and locator as
 * a Uri, looks up the file path in the content resolver's "_data" column, and delivers a File or a
 * FileNotFoundException. Any other kind treats data as a byte array and locator as a
 * PlatformAdapter. It delivers a ByteBuffer when that adapter's kind is 7 and an InputStream
 * otherwise, and getTaskClass reports the matching type.
 */
package app.notch;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class UriOrBytesFetcher implements Job {
    public static final String[] DATA_PROJECTION = {"_data"};
    public final int kind;
    public final Object data;
    public final Object locator;

    public UriOrBytesFetcher(Object data, int kind, Object locator) {
        this.kind = kind;
        this.data = data;
        this.locator = locator;
    }

    private void flush() {}

    private void prepare() {}

    private void release() {}

    private void clear() {}

    @Override
    public void cancel() {
        int i = this.kind;
    }

    @Override
    public void start() {
        int i = this.kind;
    }

    @Override
    public void schedule(ScheduledJob priority, ResultCallback3 callback) {
        switch (this.kind) {
            case 0:
                Context context = (Context) this.data;
                ContentResolver contentResolver = context.getContentResolver();
                Uri uri = (Uri) this.locator;
                // The query can return null, in which case filePath stays null and the error path
                // runs.
                Cursor cursor = contentResolver.query(uri, DATA_PROJECTION, null, null, null);
                String filePath = null;
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            // Only the first row is read. getColumnIndexOrThrow throws
                            // IllegalArgumentException if the column is absent, and that exception
                            // leaves schedule instead of reaching the callback.
                            filePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                        }
                    } finally {
                        cursor.close();
                    }
                }
                // TextUtils.isEmpty covers both a null path and an empty column value.
                if (TextUtils.isEmpty(filePath)) {
                    callback.onError(new FileNotFoundException("Failed to find file path for: " + uri));
                } else {
                    callback.onResult(new File(filePath));
                }
                break;
            default:
                PlatformAdapter platformAdapter = (PlatformAdapter) this.locator;
                byte[] bytes = (byte[]) this.data;
                // Both wrappers share the caller's array rather than copying it.
                Object wrap = platformAdapter.kind == 7 ? ByteBuffer.wrap(bytes) : new ByteArrayInputStream(bytes);
                callback.onResult(wrap);
                break;
        }
    }

    @Override
    public Class getTaskClass() {
        int i = this.kind;
        if (i != 0) {
            PlatformAdapter platformAdapter = (PlatformAdapter) this.locator;
            // This must stay in step with the type chosen in schedule for the same adapter kind.
            return (platformAdapter.kind == 7) ? ByteBuffer.class : InputStream.class;
        }
        return File.class;
    }

    @Override
    public int getPriority() {
        switch (this.kind) {
            case 0:
                return 1;
            default:
                return 1;
        }
    }
}
