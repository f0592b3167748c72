package app.notch;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.GlideException;

import java.util.ArrayList;
import java.util.List;

/**
 * Tries its fetchers one after another: the first data wins, and when all fail the callback gets
 * one GlideException with every failure.
 */
public final class CompositeFetcher implements DataFetcher, ResultCallback3 {
    public final List<DataFetcher> fetchers;
    public final AuthorityNode exceptionListPool;
    public int currentIndex;
    public Priority priority;
    public ResultCallback3 callback;
    public List<Throwable> exceptions;
    public boolean isCancelled;

    public CompositeFetcher(List<DataFetcher> fetchers, AuthorityNode exceptionListPool) {
        this.fetchers = fetchers;
        this.exceptionListPool = exceptionListPool;
    }

    @Override
    public void load(Priority priority, ResultCallback3 callback) {
        this.priority = priority;
        this.callback = callback;
        this.exceptions = (List<Throwable>) exceptionListPool.acquirePoolItem();
        fetchers.get(currentIndex).load(priority, this);
        // Cancelled while starting: the fetcher just started is cancelled too.
        if (isCancelled) {
            cancel();
        }
    }

    @Override
    public Class getDataClass() {
        return fetchers.get(0).getDataClass();
    }

    @Override
    public void cancel() {
        isCancelled = true;
        for (DataFetcher fetcher : fetchers) {
            fetcher.cancel();
        }
    }

    @Override
    public void onResult(Object data) {
        if (data != null) {
            releaseExceptions();
            callback.onResult(data);
        } else {
            startNextOrFail();
        }
    }

    @Override
    public void onError(Exception error) {
        exceptions.add(error);
        startNextOrFail();
    }

    private void startNextOrFail() {
        if (isCancelled) {
            return;
        }
        if (currentIndex < fetchers.size() - 1) {
            currentIndex++;
            fetchers.get(currentIndex).load(priority, this);
        } else {
            GlideException failure = new GlideException("Fetch failed", new ArrayList<>(exceptions));
            releaseExceptions();
            callback.onError(failure);
        }
    }

    private void releaseExceptions() {
        if (exceptions != null) {
            exceptionListPool.releasePoolItem(exceptions);
        }
        exceptions = null;
    }
}
