/*
 * Runnable that reports a weather snapshot failure to its callback as an IOException, with one of
 * two messages chosen by kind.
 */
package app.notch;

import java.io.IOException;
import java.util.function.Consumer;

public final class WeatherSnapshotFailure implements Runnable {
    public final int kind;
    public final Consumer callback;

    public WeatherSnapshotFailure(Consumer consumer, int kind) {
        this.kind = kind;
        this.callback = consumer;
    }

    @Override
    public final void run() {
        // Kind 0 reports the worker message; every other kind reports the scoped snapshot message.
        switch (this.kind) {
            case 0:
                this.callback.accept(new IOException("Weather snapshot worker unavailable"));
                return;
            default:
                this.callback.accept(new IOException("Scoped weather snapshot unavailable"));
                return;
        }
    }
}
