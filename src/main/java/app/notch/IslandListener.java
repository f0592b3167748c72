package app.notch;

import androidx.constraintlayout.motion.widget.MotionLayout;

/**
 * A MotionLayout transition listener in the island's own form: the library callbacks are passed
 * on as start (layout, start id, end id), progress (start id, progress) and completion (reached
 * id, layout).
 */
public interface IslandListener extends MotionLayout.TransitionListener {
    void onTransitionChange(MotionLayout motionLayout, int startId, int endId);

    void onTransitionProgress(int startId, float progress);

    void onTransitionCompleted(int currentId, MotionLayout motionLayout);

    @Override
    default void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
        onTransitionChange(motionLayout, startId, endId);
    }

    @Override
    default void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
        onTransitionProgress(startId, progress);
    }

    @Override
    default void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
        onTransitionCompleted(currentId, motionLayout);
    }

    @Override
    default void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
        // The island's transitions have no triggers.
    }
}
