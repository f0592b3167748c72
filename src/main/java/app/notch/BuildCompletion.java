package app.notch;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

/**
 * Completion of a page-manager build's future: the first completion posts the build's final step
 * (NotchUpdateRunnable's default mode) on the main thread; once the shared flag is set (the build
 * was cancelled, or a completion already ran) nothing more happens.
 */
public final class BuildCompletion implements BiConsumer<Object, Throwable> {
    public final AtomicBoolean once;
    public final Runnable step;

    public BuildCompletion(AtomicBoolean once, Runnable step) {
        this.once = once;
        this.step = step;
    }

    @Override
    public void accept(Object result, Throwable error) {
        if (once.compareAndSet(false, true)) {
            NotchPageManager.mainHandler.post(step);
        }
    }
}
