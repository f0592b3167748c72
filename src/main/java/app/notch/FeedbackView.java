package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.view.View;

/**
 * The assistant overlay view the island overlay controller drives: shown with start, collapsed
 * for the exit, reopened on a quick re-press, restyled from the service's settings, stopped and
 * released when removed.
 */
public interface FeedbackView {
    void start();

    void collapse();

    void reopen();

    boolean isHolding();

    boolean isReady();

    void release();

    /** Re-applies the current settings of the service. */
    void setTarget(AccessibilityService service);

    /** Duration of the exit transition in ms. */
    long transitionDuration();

    View asView();

    void stop();
}
