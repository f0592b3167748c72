package app.notch;

import android.os.Looper;
import android.view.View;

import java.util.function.BooleanSupplier;

/**
 * Presents a weather frame's tap on the island: start opens the expanded weather page and answers
 * the callback as the opening does. While presenting it remembers the drawable frame shown;
 * restoreContent and clear show or take down the frame's content view. Main thread only.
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
     * The tap on the weather page: the expanded weather page opens (ExpandedWeatherOwner.open)
     * while active holds, with the island's current weather; the page's own motion times it, so
     * durationMs is not read. The callback gets (null, null) once the page's source opens, else the
     * failure. The returned handle cancels this opening.
     */
    public final CancellableTimeoutAction start(BooleanSupplier active, long durationMs, ResultCallback12 callback) {
        requireMain();
        presenting = true;
        return owner.open(active, context.getWeatherModel(), callback);
    }
}
