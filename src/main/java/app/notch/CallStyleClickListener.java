package app.notch;

import android.view.View;

/**
 * Clicks of the call settings page: 0 and 1 turn the small cut display during a call on and off,
 * 2 and 3 step the call notch width down and up by one.
 */
public final class CallStyleClickListener implements View.OnClickListener {
    public final CallNotchController controller;
    public final int action;

    public CallStyleClickListener(CallNotchController controller, int action) {
        this.controller = controller;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                controller.setSmallOngoingEnabled(true);
                return;
            case 1:
                controller.setSmallOngoingEnabled(false);
                return;
            case 2:
                controller.nudgeWidth(-1.0f);
                return;
            default:
                controller.nudgeWidth(1.0f);
        }
    }
}
