/*
 * Runnable with two behaviours, chosen by which constructor built it: the (controller, request,
 * flag) order sets kind 0 and the (controller, flag, request) order sets kind 1. Kind 0 resolves
 * whether the island is enabled and then finishes the request. Kind 1 shows the page's expanded
 * layout and starts a new countdown page task on the controller.
 */
package app.notch;

import android.os.SystemClock;
import android.view.View;

public final class DelayedRunnable2 implements Runnable {
    public final int kind;
    public final ClockPageController controller;
    public final MainThreadSubscriber request;
    public final boolean flag;

    public DelayedRunnable2(ClockPageController controller, MainThreadSubscriber request, boolean a) {
        kind = 0;
        this.controller = controller;
        this.request = request;
        flag = a;
    }

    public DelayedRunnable2(ClockPageController controller, boolean a, MainThreadSubscriber request) {
        kind = 1;
        this.controller = controller;
        flag = a;
        this.request = request;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
            ClockPageController controller = this.controller;
            final MainThreadSubscriber request = this.request;
            boolean a = flag;
            // A null cached value means the enabled state is not known yet. In that case
            // AlarmCallback is run on the request's executor, and ResultConsumer2 continues with
            // the same request and flag.
            Boolean result = controller.clockService.islandEnabled;
            if (result != null) {
                controller.finishTask(request, result, a);
            } else {
                request.submitToExecutor(new AlarmCallback(controller), new ResultConsumer2(controller, request, a));
            }
            return;
            }
            default: {
            NotchPage alarm = NotchPage.ALARM;
            final ClockPageController controller = this.controller;
            NativeScene host = controller.host;
            NotchPage page = controller.pageKind;
            // The countdown view is shown only for the ALARM page when flag is set, and only if
            // that view exists.
            if (page == alarm && flag) {
                View countdown = host.config.countdownView;
                if (countdown != null) {
                    countdown.setVisibility(View.VISIBLE);
                }
            }
            controller.lastTime = SystemClock.elapsedRealtime();
            host.state.setExpandedVisibility(page.layoutType, 0);
            // The task is stored on the controller before runSafely is called on it, so the
            // controller already holds it when DelayedPanelTask mode 4 is handed over. Page errors
            // reach the request through ErrorRelayCallback mode 1.
            controller.currentTask = controller.countdown.newPageFor(true, new ErrorRelayCallback(controller, this.request, 1));
            IslandPresentation task = controller.currentTask;
            task.runSafely(new DelayedPanelTask(controller, 4));
            }
        }
    }
}
