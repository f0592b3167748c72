package app.notch;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens one asset path: kind 0 as an AssetFileDescriptor, any other kind as an InputStream. What
 * was opened is closed by start (the clean-up).
 */
public final class AssetFileFetcher implements Job {
    public final AssetManager assets;
    public final String path;
    public final int kind;
    public Object data;

    public AssetFileFetcher(AssetManager assets, String path, int kind) {
        this.assets = assets;
        this.path = path;
        this.kind = kind;
    }

    @Override
    public void schedule(ScheduledJob scheduledJob, ResultCallback3 callback) {
        try {
            data = kind == 0 ? assets.openFd(path) : assets.open(path);
        } catch (IOException e) {
            callback.onError(e);
            return;
        }
        callback.onResult(data);
    }

    /** An asset opens at once, so there is nothing to cancel. */
    @Override
    public void cancel() {
    }

    @Override
    public Class getTaskClass() {
        return kind == 0 ? AssetFileDescriptor.class : InputStream.class;
    }

    /** 1: local data. */
    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public void start() {
        Object opened = data;
        if (opened == null) {
            return;
        }
        try {
            ((Closeable) opened).close();
        } catch (IOException ignored) {
            // Closing a local asset can only fail harmlessly.
        }
    }
}
