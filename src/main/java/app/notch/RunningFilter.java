package app.notch;

import android.animation.ObjectAnimator;

import java.util.function.Predicate;

public final class RunningFilter implements Predicate {
    public final int mode;

    public RunningFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean test(Object obj) {
        // Mode 0 matches stopped animators, and any other mode matches records whose
        // notificationRef holds null. A wrong element type throws ClassCastException.
        switch (this.mode) {
            case 0:
                return !((ObjectAnimator) obj).isRunning();
            default:
                NotificationRecord4 record4 = (NotificationRecord4) obj;
                return record4.notificationRef.get() == null;
        }
    }
}
