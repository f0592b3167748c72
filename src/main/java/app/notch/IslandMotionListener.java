package app.notch;

import androidx.constraintlayout.motion.widget.MotionLayout;

/**
 * The transition listener of one IslandPresentation run. A completed transition is handed to
 * SwitchTask kind 3 (fade in when live, else the collapse steps), run only while the run is active.
 */
public final class IslandMotionListener implements MotionLayout.TransitionListener {
    public final IslandPresentation island;

    public IslandMotionListener(IslandPresentation island) {
        this.island = island;
    }

    @Override
    public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
    }

    @Override
    public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
    }

    @Override
    public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
        island.runSafely(new SwitchTask(this, motionLayout, currentId, 3));
    }

    @Override
    public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
    }
}
