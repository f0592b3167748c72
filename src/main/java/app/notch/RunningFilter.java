/*
 * A Predicate whose mode is fixed at construction: mode 0 accepts ObjectAnimators that are not
 * running, and any other mode accepts NotificationRecord4 entries whose notificationRef has been
 * cleared. An item of the wrong type throws ClassCastException.
 */
package app.notch;

import android.animation.ObjectAnimator;

import java.util.function.Predicate;

public final class RunningFilter implements Predicate {
    public final int mode;

    public RunningFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean test(Object item) {
        switch (this.mode) {
            case 0:
                return !((ObjectAnimator) item).isRunning();
            default:
                NotificationRecord4 record = (NotificationRecord4) item;
                return record.notificationRef.get() == null;
        }
    }
}
