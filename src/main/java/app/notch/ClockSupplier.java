package app.notch;

import java.util.concurrent.atomic.AtomicLongArray;
import java.util.function.LongSupplier;

/**
 * The mode is fixed at construction, so one instance always reads from the same source.
 */
public final class ClockSupplier implements LongSupplier {

    public final int mode;

    public ClockSupplier(int mode) {
        this.mode = mode;
    }

    // Mode 0 reads the wall clock; any other mode reads the editor commit counter.
    @Override
    public final long getAsLong() {
        switch (this.mode) {
            case 0:
                return System.currentTimeMillis();
            default: {
                AtomicLongArray slots = SettingsHelper.counters;
                return EditorCommit.COMMIT_COUNTER.get();
            }
        }
    }
}
