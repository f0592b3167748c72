/*
 * Holds one transition's state: the item, views, distance and end callback are fixed, while
 * started, phase, counter and tween are left for other code to update.
 */
package app.notch;

import android.view.View;

public final class PendingTransition {
    public final Runnable onEnd;
    public final View primaryView;
    public boolean started;
    public final long startTime;
    public ScheduledTask3 tween;
    public final float distance;
    public final TouchSequenceState item;
    public final View secondaryView;
    public int phase;
    public int counter;

    public PendingTransition(TouchSequenceState item, View primaryView, View secondaryView, float distance, Runnable onEnd) {
        this.item = item;
        // Captured once, so later changes to the item's timestamp do not move it.
        this.startTime = item.timestamp;
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
        this.distance = distance;
        this.onEnd = onEnd;
    }
}
