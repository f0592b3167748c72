package app.notch;

import androidx.constraintlayout.motion.widget.MotionLayout;

/**
 * The transition listener of one IslandPresentation run. A completed transition is handed to
 * SwitchTask kind 3 (fade in when live, else the collapse steps), run only while the run is active.
 */
public final class IslandMotionListener implements IslandListener {
    public final IslandPresentation island;

    public IslandMotionListener(IslandPresentation island) {
        this.island = island;
    }

    @Override
    public void onTransitionChange(MotionLayout motionLayout, int startId, int endId) {
    }

    @Override
    public void onTransitionProgress(int startId, float progress) {
    }

    @Override
    public void onTransitionCompleted(int currentId, MotionLayout motionLayout) {
        island.runSafely(new SwitchTask(this, motionLayout, currentId, 3));
    }

    @Override
    public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
    }
}
