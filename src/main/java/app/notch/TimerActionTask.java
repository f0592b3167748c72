/*
 * Runs one timer control action on the controller, chosen by an integer code, after clearing the
 * session's scheduled work.
 */
package app.notch;

import com.telrevia.cook.R;

/**
 * Runs one timer action on the presenter.
 */
public final class TimerActionTask implements Runnable {

    public final int action;
    public final TimerController presenter;

    public TimerActionTask(TimerController presenter, int action) {
        this.action = action;
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        // Codes 0 and 1 and any code outside 0 to 3 pass a command name to handleAction; codes 2
        // and 3 create a task and post a timer update onto it.
        switch (action) {
            case 0: {
                TimerController controller = presenter;
                controller.host.session.cancelPending();
                controller.handleAction("Add");
                break;
            }
            case 1: {
                TimerController controller = presenter;
                controller.host.session.cancelPending();
                controller.handleAction("Resume");
                break;
            }
            case 2: {
                TimerController controller = presenter;
                controller.host.session.cancelPending();
                MainThreadSubscriber newTimer = controller.createTask();
                newTimer.post(new TimerUpdateTask(controller, newTimer, 0));
                break;
            }
            case 3: {
                TimerController controller = presenter;
                // Unlike the other codes, this one calls cancelAll rather than cancelPending, and
                // its update task gets mode 1 instead of 0.
                controller.host.session.cancelAll();
                MainThreadSubscriber newTimer = controller.createTask();
                newTimer.post(new TimerUpdateTask(controller, newTimer, 1));
                break;
            }
            default: {
                TimerController controller = presenter;
                controller.host.session.cancelPending();
                controller.handleAction("Pause");
                ClockPageController g = controller.view;
                // After pausing, the add button is passed false and the reset button true.
                g.setVisibilityById(R.id.btn_add_timer, false);
                g.setVisibilityById(R.id.btn_reset_timer, true);
                break;
            }
        }
    }

}
