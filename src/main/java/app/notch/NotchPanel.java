package app.notch;

import android.view.View;

/**
 * Notch panel contract for animation, deferred tasks, state and views.
 */
public interface NotchPanel {
    Cancelable startAnimation(CallbackDispatcher callback);

    void addTask(DelayedRunnable runnable);

    void reset();

    void dismiss();

    boolean isAnimating();

    boolean isExpanded();

    View getContentView();

    View getHeaderView();

    boolean isActive();

    long getDuration();

    /** The content the scheduled task waits on: the content view at the time it is taken. */
    default Object poll() {
        return getContentView();
    }
}
