package app.notch;

/** Fetcher for data that is already at hand: it hands the value over as it is. */
public final class ModelFetcher implements Job {
    public final Object data;
    public final Class dataClass;

    public ModelFetcher(Object data, Class dataClass) {
        this.data = data;
        this.dataClass = dataClass;
    }

    @Override
    public void schedule(ScheduledJob scheduledJob, ResultCallback3 callback) {
        callback.onResult(data);
    }

    @Override
    public void cancel() {
    }

    @Override
    public Class getTaskClass() {
        return dataClass;
    }

    /** 1: local data, as for the other in-memory fetchers. */
    @Override
    public int getPriority() {
        return 1;
    }

    /** Nothing is held, so there is nothing to release. */
    @Override
    public void start() {
    }
}
