package app.notch;

import com.bumptech.glide.load.Key;

/**
 * Where a load stage reports its fetcher's outcome, or asks to be run again on another thread.
 * dataSource is the fetcher's data source, as Job.getPriority gives it.
 */
public interface FetchCallback {
    void onFetchReady(Object sourceKey, Object data, Job fetcher, int dataSource, Key attemptedKey);

    void onFetchFailed(Key attemptedKey, Exception e, Job fetcher, int dataSource);

    void reschedule(int reason);
}
