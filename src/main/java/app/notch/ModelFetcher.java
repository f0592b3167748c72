package app.notch;

import com.bumptech.glide.Priority;

/** Fetcher for data that is already at hand: it hands the value over as it is. */
public final class ModelFetcher implements DataFetcher {
    public final Object data;
    public final Class dataClass;

    public ModelFetcher(Object data, Class dataClass) {
        this.data = data;
        this.dataClass = dataClass;
    }

    @Override
    public void load(Priority priority, ResultCallback3 callback) {
        callback.onResult(data);
    }

    @Override
    public Class getDataClass() {
        return dataClass;
    }

    @Override
    public void cancel() {
    }
}
