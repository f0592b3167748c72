/*
 * Runnable posted for a WeatherReturn that either fails it or wakes its content. Mode 0 sets
 * tabState to 4 and reports an IllegalStateException through checkAndFail. Any other mode clears
 * hasPendingRetry and, unless the owner is stopped, invalidates rootLayout. If isReady() is false,
 * it instead sets contentPhase to 2 and fails with a CancellationException.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class FrameRunnable implements Runnable {
    public final int mode;
    public final WeatherReturn owner;

    public FrameRunnable(WeatherReturn owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                WeatherReturn owner2 = this.owner;
                owner2.tabState = 4;
                owner2.checkAndFail(new IllegalStateException("Weather return content frame unavailable"));
                return;
            }
            default: {
                WeatherReturn owner3 = this.owner;
                // This is cleared before the stopped check, so it resets even when nothing else
                // runs.
                owner3.hasPendingRetry = false;
                if (!owner3.stopped) {
                    try {
                        if (!owner3.isReady()) {
                            owner3.contentPhase = 2;
                            owner3.checkAndFail(new CancellationException("Weather return owner changed before wake frame"));
                            return;
                        }
                        owner3.rootLayout.invalidate();
                    } catch (RuntimeException error) {
                        owner3.checkAndFail(error);
                    }
                }
                return;
            }
        }
    }
}
