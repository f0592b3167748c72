package app.notch;

import android.view.Display;
import android.view.View;

import java.util.function.BooleanSupplier;

/**
 * Watches the collapsed notch view before each draw. When the display rotation changes, a layout
 * pass is posted, and it runs only while the second round notch position setting (enabled) holds.
 * Main thread only.
 */
public final class LayoutRefresher implements AutoCloseable {
    public final View view;
    public final BooleanSupplier enabled;
    public final PreDrawHandler preDrawListener = new PreDrawHandler(this, 5);
    public final DelayedRunnable relayoutTask = new DelayedRunnable(this, 25);
    public int lastRotation = -1;
    public boolean closed;

    public LayoutRefresher(View view, BooleanSupplier enabled) {
        this.view = view;
        this.enabled = enabled;
        view.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
    }

    /** Called before each draw; a rotation change schedules one relayout. */
    public void refresh() {
        if (this.closed) {
            return;
        }
        Display display = this.view.getDisplay();
        int rotation = display == null ? -1 : display.getRotation();
        if (rotation != this.lastRotation) {
            this.lastRotation = rotation;
            this.view.removeCallbacks(this.relayoutTask);
            this.view.post(this.relayoutTask);
        }
    }

    public void refreshLayout() {
        if (!this.closed && this.enabled.getAsBoolean()) {
            this.view.requestLayout();
        }
    }

    @Override
    public void close() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        this.view.removeCallbacks(this.relayoutTask);
        this.view.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
    }
}
