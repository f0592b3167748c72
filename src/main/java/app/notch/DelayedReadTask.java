package app.notch;

import android.os.SystemClock;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

public final class DelayedReadTask implements Callable {
    public final NativeScene context;
    public final BooleanSupplier isSourceActive;
    public final BooleanSupplier readyCheck;
    public final Object lock;
    public final boolean[] cancelledFlag;
    public final ResultCallback12 callback;

    public DelayedReadTask(NativeScene context, BooleanSupplier isSourceActive, BooleanSupplier readyCheck, Object lock, boolean[] cancelledFlag, ResultCallback12 callback) {
        this.context = context;
        this.isSourceActive = isSourceActive;
        this.readyCheck = readyCheck;
        this.lock = lock;
        this.cancelledFlag = cancelledFlag;
        this.callback = callback;
    }

    @Override
    public final Object call() {
        // value stays null when the source is inactive or the check throws; any Exception from
        // either step is kept in error instead of escaping call().
        Boolean value = null;
        Exception error = null;
        try {
            if (!isSourceActive.getAsBoolean()) {
                throw new CancellationException("Music source retired");
            }
            value = this.readyCheck.getAsBoolean();
        } catch (Exception exception) {
            error = exception;
        }
        synchronized (lock) {
            // The flag check and the post both happen while holding lock. If postAtTime returns
            // false because the handler's looper is exiting, the callback is told directly with a
            // null value and an IllegalStateException. When the flag is already set, nothing is
            // posted and the callback is not called here.
            if (!cancelledFlag[0] && !context.mainHandler.postAtTime(
                    new DispatchTask6(lock, cancelledFlag, callback, value, isSourceActive, error, 2),
                    lock, SystemClock.uptimeMillis())) {
                callback.onResult(null, new IllegalStateException("Cannot resume notification setting read"));
            }
        }
        return null;
    }
}
