package app.notch;

import java.util.ArrayList;

/**
 * Waits for a view's next draw: once it happened, redrawing is set and the pending work is dropped
 * (see DrawRedrawListener).
 */
public final class RedrawTracker {
    public boolean redrawing;
    public final ArrayList<Runnable> pending = new ArrayList<>();
}
