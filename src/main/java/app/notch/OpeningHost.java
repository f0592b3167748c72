package app.notch;

import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;

/**
 * What a CancelableOpening aligns: the motion layout whose start state is moved, its container,
 * the source view placed on the target bounds and the views that move with it.
 */
public interface OpeningHost {
    MotionLayout motionLayout();

    View container();

    View sourceView();

    View[] companionViews();

    /** Called once when the opening ends: true when the source reached the target bounds. */
    void finishOpening(boolean aligned);
}
