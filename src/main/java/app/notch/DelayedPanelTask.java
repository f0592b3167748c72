/*
 * Runs one step of a clock page panel transition on its ClockPageController, with kind choosing
 * the step. Kind 2 asks the current task to prepare standby, with kind 0 as the follow-up. Kind 0
 * records the offset and transitions in, with kind 3 as the callback that hides the expanded
 * layout. Kind 4 transitions out, with kind 1 as the callback that shows it again.
 */
package app.notch;

import android.os.SystemClock;
import android.view.View;

public final class DelayedPanelTask implements Runnable {
    // kind selects which step of the panel transition this task runs
    public final int kind;
    public final ClockPageController controller;

    public DelayedPanelTask(ClockPageController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ClockPageController controller = this.controller;
                // offset is stamped with elapsedRealtime, a clock that keeps counting in deep
                // sleep and is unaffected by wall-clock changes.
                controller.offset = SystemClock.elapsedRealtime();
                controller.currentTask.transition(true, new DelayedPanelTask(controller, 3));
                return;
            case 1:
                ClockPageController controller2 = this.controller;
                // 0 is View.VISIBLE; this runs as the callback handed to transition(false).
                controller2.host.state.setExpandedVisibility(controller2.pageKind.layoutType, 0);
                return;
            case 2:
                ClockPageController controller3 = this.controller;
                controller3.currentTask.prepareStandbyNow(new DelayedPanelTask(controller3, 0));
                return;
            case 3:
                ClockPageController controller4 = this.controller;
                // 8 is View.GONE; this runs as the callback handed to transition(true).
                controller4.host.state.setExpandedVisibility(controller4.pageKind.layoutType, 8);
                return;
            case 4:
                ClockPageController controller5 = this.controller;
                controller5.currentTask.transition(false, new DelayedPanelTask(controller5, 1));
                return;
            default:
                // Any other kind only reads the page root's visibility and discards it, and does
                // nothing when pageRoot is null.
                View view = this.controller.pageRoot;
                if (view != null) {
                    view.getVisibility();
                    return;
                }
                return;
        }
    }
}
