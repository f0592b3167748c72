/*
 * Copies the touch position, progress and swipe edge out of a platform BackEvent into plain final
 * fields, reading each one through BackEventHelper, and prints them in a readable form.
 */
package app.notch;

import android.window.BackEvent;

public final class BackEventData {
    public final float touchX;
    public final float touchY;
    public final float progress;
    public final int swipeEdge;

    public BackEventData(final BackEvent backEvent) {
        // Fails fast on a null event, before any helper call reads from it.
        Preconditions.checkParameterNonNull(backEvent, "backEvent");
        final BackEventHelper instance = BackEventHelper.INSTANCE;
        final float touchX = instance.getTouchX(backEvent);
        final float touchY = instance.getTouchY(backEvent);
        final float progress = instance.getProgress(backEvent);
        final int swipeEdge = instance.getSwipeEdge(backEvent);
        this.touchX = touchX;
        this.touchY = touchY;
        this.progress = progress;
        this.swipeEdge = swipeEdge;
    }

    @Override
    public final String toString() {
        return "BackEventCompat{touchX=" + this.touchX + ", touchY=" + this.touchY + ", progress=" + this.progress + ", swipeEdge=" + this.swipeEdge + "}";
    }
}
