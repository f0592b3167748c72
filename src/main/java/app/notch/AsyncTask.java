package app.notch;

import android.os.Looper;
import android.view.View;

import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

/**
 * Presents a weather frame's return content on the island: start fades the content view in over
 * the island's animation time and answers the callback when done (a cancellation when the frame's
 * check failed meanwhile). While presenting it remembers the drawable frame shown; clear takes the
 * content down again. Main thread only.
 */
public final class AsyncTask {
    public final IslandContext context;
    public final ExpandedWeatherOwner owner;
    public View contentView;
    public DrawableFrame frame;
    public boolean presenting;
    public boolean detached;

    public AsyncTask(IslandContext context, ExpandedWeatherOwner owner, View contentView) {
        this.context = context;
        this.owner = owner;
        this.contentView = contentView;
    }

    public static void requireMain() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Weather return content requires Main");
        }
    }

    /** Shows the content view again, fully opaque. */
    public final void restoreContent() {
        requireMain();
        View view = contentView;
        if (view != null) {
            view.animate().cancel();
            view.setAlpha(1.0f);
            view.setVisibility(View.VISIBLE);
        }
    }

    /** Stops any running fade and hides the content. */
    public final void clear() {
        requireMain();
        View view = contentView;
        if (view != null) {
            view.animate().cancel();
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the content in over durationMs. The callback gets (null, null) once shown while
     * active still holds, else a CancellationException. The returned handle cancels the weather
     * opening this frame belongs to.
     */
    public final CancellableTimeoutAction start(BooleanSupplier active, long durationMs, ResultCallback12 callback) {
        requireMain();
        presenting = true;
        View view = contentView;
        if (view == null || detached) {
            callback.onResult(null, active.getAsBoolean() ? null : new CancellationException("Weather return content detached"));
        } else {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(0.0f);
            view.animate().alpha(1.0f).setDuration(Math.max(0L, durationMs)).withEndAction(() ->
                    callback.onResult(null, active.getAsBoolean() ? null : new CancellationException("Weather return content retired")));
        }
        return new CancellableTimeoutAction(2, owner.generation, owner);
    }
}
