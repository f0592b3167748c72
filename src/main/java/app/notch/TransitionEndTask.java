package app.notch;

import androidx.constraintlayout.motion.widget.MotionLayout;

/**
 * Runs once a collapsing motion controller has settled at its start state: keeps the layout at
 * that state and completes the controller. kind 1: BluetoothMotionController, kind 10:
 * NotchTransitionController (the listener's target).
 */
public final class TransitionEndTask implements Runnable {
    public final ResidentInputHandler listener;
    public final MotionLayout motionLayout;
    public final int stateId;
    public final int kind;

    public TransitionEndTask(ResidentInputHandler listener, MotionLayout motionLayout, int stateId, int kind) {
        this.listener = listener;
        this.motionLayout = motionLayout;
        this.stateId = stateId;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (motionLayout.getCurrentState() != stateId) {
            motionLayout.jumpToState(stateId);
        }
        if (kind == 1) {
            ((BluetoothMotionController) listener.target).complete(null);
        } else {
            ((NotchTransitionController) listener.target).complete(null);
        }
    }
}
