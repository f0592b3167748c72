/*
 * Cancel handle that pairs a controller with a timer and a request token; both modes perform the
 * same steps. The timer is always cancelled. The controller's current task is cancelled only when
 * the controller's request id still equals the token, so a handle left from an earlier request
 * cannot cancel a newer one.
 */
package app.notch;

public final class ScheduledCancelHandle implements Cancelable {
    public final int mode;
    public final ClockPageController controller;
    public final MainThreadSubscriber timer;
    /**
     * Request id captured at creation; cancel compares it but never updates it.
     */
    public final long token;

    public ScheduledCancelHandle(ClockPageController delegate, MainThreadSubscriber chronometerTimer, long j, int i) {
        this.mode = i;
        this.controller = delegate;
        this.timer = chronometerTimer;
        this.token = j;
    }

    @Override // app.notch.Cancelable
    public final void cancel() {
        switch (this.mode) {
            case 0:
                ClockPageController delegate = this.controller;
                delegate.getClass();
                this.timer.cancel();
                if (delegate.requestId == this.token) {
                    IslandPresentation currentTask = delegate.currentTask;
                    if (currentTask != null) {
                        currentTask.cancel();
                        return;
                    }
                    return;
                }
                return;
            default:
                ClockPageController delegate2 = this.controller;
                delegate2.getClass();
                this.timer.cancel();
                if (delegate2.requestId == this.token) {
                    IslandPresentation currentTask2 = delegate2.currentTask;
                    if (currentTask2 != null) {
                        currentTask2.cancel();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
