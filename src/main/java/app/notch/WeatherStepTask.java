package app.notch;

import java.util.concurrent.CancellationException;

/**
 * The end of one small-weather step (load, restore, regrow, refresh cycle, hide), chosen by kind. The
 * steps deliver nothing to wait for; a failure other than a cancellation is logged while the
 * weather is still active.
 */
public final class WeatherStepTask implements CallCallback {
    public final SmallWeatherController scope;
    public final int kind;

    public WeatherStepTask(SmallWeatherController scope, int kind) {
        this.scope = scope;
        this.kind = kind;
    }

    @Override
    public final void onResult(Object result, Exception error) {
        switch (this.kind) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
                if (error != null && !(error instanceof CancellationException) && this.scope.isActive()) {
                    this.scope.host.logActionFailure(error);
                }
                return;
            default:
                throw new IllegalStateException("Unknown kind " + this.kind);
        }
    }
}
