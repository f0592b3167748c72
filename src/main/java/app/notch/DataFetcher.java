package app.notch;

import com.bumptech.glide.Priority;

/** Loads one piece of data and reports it, or the failure, to the callback. */
public interface DataFetcher {
    void load(Priority priority, ResultCallback3 callback);

    Class getDataClass();

    void cancel();
}
