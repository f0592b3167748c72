package app.notch;

import com.bumptech.glide.load.Key;

/**
 * The source stage of an image load: the fetch now running, the key it was asked under, and data
 * parked for the disk cache until the load is rescheduled.
 */
public final class SourceLoader {
    public final LoadHelper helper;
    public final FetchCallback callback;
    public volatile LoadData activeLoad;
    public Key originalKey;
    public Object pendingData;

    public SourceLoader(LoadHelper helper, FetchCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }
}
