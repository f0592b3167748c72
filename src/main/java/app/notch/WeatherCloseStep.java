package app.notch;

import java.util.concurrent.CancellationException;

/**
 * The posted step of closing the big weather card: dismisses it if no other open or close has
 * replaced this one (same generation), then reports to the callback.
 */
public final class WeatherCloseStep implements Runnable {
    public final ExpandedWeatherOwner owner;
    public final long generation;
    public final ResultCallback12 callback;

    public WeatherCloseStep(ExpandedWeatherOwner owner, long generation, ResultCallback12 callback) {
        this.owner = owner;
        this.generation = generation;
        this.callback = callback;
    }

    @Override
    public void run() {
        ExpandedWeatherOwner.assertMainThread();
        if (owner.generation != generation || !owner.isActive()) {
            callback.onResult(null, new CancellationException("Weather close superseded"));
            return;
        }
        try {
            owner.dismiss(true);
        } catch (RuntimeException e) {
            callback.onResult(null, e);
            return;
        }
        callback.onResult(null, null);
    }
}
