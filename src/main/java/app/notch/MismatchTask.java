package app.notch;

/**
 * A weather-cache callback posted to the main thread. It runs the action only if the cache's mark
 * and generation are still current when it gets there; a stale callback is dropped.
 */
public final class MismatchTask implements Runnable {
    public final WeatherScopeCache cache;
    public final long mark;
    public final long generation;
    public final Runnable action;
    public final int kind;

    public MismatchTask(WeatherScopeCache cache, long mark, long generation, Runnable action, int kind) {
        this.cache = cache;
        this.mark = mark;
        this.generation = generation;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (cache.isCurrent(mark, generation)) {
            action.run();
        }
    }
}
