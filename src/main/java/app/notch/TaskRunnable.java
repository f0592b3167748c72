/*
 * Runs one of five alarm steps for an AlarmController, chosen by type, reporting to a
 * MainThreadSubscriber. Type 0 acts directly and then calls onError(null); types 1 to 3 subscribe
 * an AlarmAction and AlarmFallback pair with fixed variant numbers; any other type first checks
 * the four call layouts and subscribes variant 0 only when none is visible.
 */
package app.notch;

import android.view.View;

public final class TaskRunnable implements Runnable {
    public final MainThreadSubscriber callback;
    public final AlarmController owner;
    public final int type;

    public TaskRunnable(AlarmController alarmController, MainThreadSubscriber mainThreadSubscriber, int type) {
        this.type = type;
        this.owner = alarmController;
        this.callback = mainThreadSubscriber;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                AlarmController alarmController = this.owner;
                ClockAlarmWatcher clockAlarmWatcher = alarmController.clockWatcher;
                // getClass() throws NullPointerException here if clockWatcher is null, before
                // checkMainThread runs.
                clockAlarmWatcher.getClass();
                ClockAlarmWatcher.checkMainThread();
                // With a current alarm the repeat is rescheduled, otherwise the scan result is
                // just marked active; in both cases the callback then receives onError(null).
                if (clockAlarmWatcher.current != null) {
                    alarmController.rescheduleRepeat();
                } else {
                    alarmController.scanResult.active = true;
                }
                this.callback.onError(null);
                return;
            case 1:
                AlarmController alarmController2 = this.owner;
                MainThreadSubscriber mainThreadSubscriber = this.callback;
                alarmController2.getClass();
                mainThreadSubscriber.subscribeActual(new AlarmAction(alarmController2, mainThreadSubscriber, 1), new AlarmFallback(alarmController2, mainThreadSubscriber, 1));
                return;
            case 2:
                AlarmController alarmController3 = this.owner;
                MainThreadSubscriber mainThreadSubscriber2 = this.callback;
                alarmController3.getClass();
                mainThreadSubscriber2.subscribeActual(new AlarmAction(alarmController3, mainThreadSubscriber2, 2), new AlarmFallback(alarmController3, mainThreadSubscriber2, 2));
                return;
            case 3:
                AlarmController alarmController4 = this.owner;
                MainThreadSubscriber mainThreadSubscriber3 = this.callback;
                alarmController4.getClass();
                // Unlike cases 1 and 2, whose pair both use the case number, this case pairs
                // action variant 5 with fallback variant 4.
                mainThreadSubscriber3.subscribeActual(new AlarmAction(alarmController4, mainThreadSubscriber3, 5), new AlarmFallback(alarmController4, mainThreadSubscriber3, 4));
                return;
            default:
                AlarmController alarmController5 = this.owner;
                MainThreadSubscriber mainThreadSubscriber4 = this.callback;
                alarmController5.getClass();
                LayoutType[] layoutTypeArr2 = {LayoutType.INCOMING_SYSTEM_CALL, LayoutType.INCOMING_OTHER_CALL, LayoutType.ONGOING_SYSTEM_CALL, LayoutType.ONGOING_OTHER_CALL};
                // If any of the four call layouts is visible (0), the callback gets onError(null) and
                // nothing is subscribed.
                for (int i = 0; i < 4; i++) {
                    if (alarmController5.host.state.expandedSlot(layoutTypeArr2[i]).visibility == View.VISIBLE) {
                        mainThreadSubscriber4.onError(null);
                        return;
                    }
                }
                // Reached only when none of the four slots is visible; variant 0 is used for both
                // action and fallback.
                mainThreadSubscriber4.subscribeActual(new AlarmAction(alarmController5, mainThreadSubscriber4, 0), new AlarmFallback(alarmController5, mainThreadSubscriber4, 0));
                return;
        }
    }
}
