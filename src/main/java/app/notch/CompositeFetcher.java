package app.notch;

import com.bumptech.glide.load.engine.GlideException;

import java.util.ArrayList;
import java.util.List;

/**
 * Tries its fetchers one after another: the first data wins, and when all fail the callback gets
 * one GlideException with every failure.
 */
public final class CompositeFetcher implements Job, ResultCallback3 {
    public final List<Job> fetchers;
    public final AuthorityNode exceptionListPool;
    public int currentIndex;
    public ScheduledJob priority;
    public ResultCallback3 callback;
    public List<Throwable> exceptions;
    public boolean isCancelled;

    public CompositeFetcher(List<Job> fetchers, AuthorityNode exceptionListPool) {
        this.fetchers = fetchers;
        this.exceptionListPool = exceptionListPool;
    }

    @Override
    public void schedule(ScheduledJob priority, ResultCallback3 callback) {
        this.priority = priority;
        this.callback = callback;
        this.exceptions = (List<Throwable>) exceptionListPool.acquirePoolItem();
        fetchers.get(currentIndex).schedule(priority, this);
        // Cancelled while starting: the fetcher just started is cancelled too.
        if (isCancelled) {
            cancel();
        }
    }

    @Override
    public Class getTaskClass() {
        return fetchers.get(0).getTaskClass();
    }

    @Override
    public int getPriority() {
        return fetchers.get(0).getPriority();
    }

    /** Releases the pooled failure list and every fetcher. */
    @Override
    public void start() {
        releaseExceptions();
        for (Job fetcher : fetchers) {
            fetcher.start();
        }
    }

    @Override
    public void cancel() {
        isCancelled = true;
        for (Job fetcher : fetchers) {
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
            fetchers.get(currentIndex).schedule(priority, this);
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
