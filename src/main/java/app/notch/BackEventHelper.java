/*
 * Stateless singleton that builds BackEvent objects and reads their fields, checking each event
 * argument for null before calling the getter.
 */
package app.notch;

import android.window.BackEvent;

// Thin wrapper around android.window.BackEvent accessors.
public final class BackEventHelper {
    public static final BackEventHelper INSTANCE = new BackEventHelper();

    public final float getProgress(BackEvent backEvent) {
        Preconditions.checkParameterNonNull(backEvent, "backEvent");
        return backEvent.getProgress();
    }

    /**
     * All arguments are primitives, so there is nothing to null-check, and the values go straight
     * into the constructor.
     */
    public final BackEvent create(float touchX, float touchY, float progress, int swipeEdge) {
        return new BackEvent(touchX, touchY, progress, swipeEdge);
    }

    public final int getSwipeEdge(BackEvent backEvent) {
        Preconditions.checkParameterNonNull(backEvent, "backEvent");
        return backEvent.getSwipeEdge();
    }

    public final float getTouchX(BackEvent backEvent) {
        Preconditions.checkParameterNonNull(backEvent, "backEvent");
        return backEvent.getTouchX();
    }

    public final float getTouchY(BackEvent backEvent) {
        Preconditions.checkParameterNonNull(backEvent, "backEvent");
        return backEvent.getTouchY();
    }
}
