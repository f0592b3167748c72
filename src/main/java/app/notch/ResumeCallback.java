package app.notch;

import android.util.Log;

import java.util.concurrent.CancellationException;

/**
 * The end of a step nobody waits on; kind 2 is a weather hold's proof. A failure other than a
 * cancellation is logged.
 */
public final class ResumeCallback implements ResultCallback12 {
    public final int kind;

    public ResumeCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onResult(Object value, Exception error) {
        if (error == null || error instanceof CancellationException) {
            return;
        }
        Log.e("CookWeatherRoute", "Weather hold proof failed (kind " + kind + ")", error);
    }
}
