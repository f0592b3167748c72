package app.notch;

import android.util.Log;

import java.util.function.Consumer;

/**
 * Runs a weather snapshot read on the cache's worker. A read that throws is reported to the
 * failure callback on the main thread, and only while the cache's mark and generation are current.
 */
public final class SnapshotLoadTask implements Runnable {
    public final WeatherScopeCache cache;
    public final long generation;
    public final long epoch;
    public final ThrowingRunnable work;
    public final Consumer failure;

    public SnapshotLoadTask(WeatherScopeCache cache, long generation, long epoch, ThrowingRunnable work,
                            Consumer failure) {
        this.cache = cache;
        this.generation = generation;
        this.epoch = epoch;
        this.work = work;
        this.failure = failure;
    }

    @Override
    public final void run() {
        try {
            work.run();
        } catch (Exception error) {
            Log.w("CookWeatherCache", "Scoped weather snapshot read failed", error);
            cache.postIfCurrent(generation, epoch, new WeatherSnapshotFailure(failure, 1));
        }
    }
}
