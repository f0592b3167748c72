/*
 * Holds an action code and a controller and, when run, does one of three things on it: a render
 * that first drops a pending refresh icon override, a rotation stop, or a plain render.
 */
package app.notch;

/** Runs one of the controller's render or stop actions. */
public final class ActionRunner2 implements Runnable {
    public final int action;
    public final ExpandedWeatherController target;

    public ActionRunner2(ExpandedWeatherController target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.action) {
            case 0:
                ExpandedWeatherController controller = this.target;
                // A pending refresh clears the override icon and resets the flag, so later runs
                // render without clearing again.
                if (controller.refreshRequested) {
                    controller.refreshIconOverride = null;
                    controller.refreshRequested = false;
                }
                controller.render();
                return;
            case 1:
                this.target.stopRotation();
                return;
            // Any code other than 0 or 1 renders without touching the refresh state.
            default:
                this.target.render();
        }
    }
}
