/*
 * Consumer that drives timer and music-island updates, with its behaviour chosen by mode. Modes 0
 * and 1 take a duration string for a TimerController. A non-null string updates the display and
 * schedules a TimerTickTask 1000 ms later, while null attaches a completion task. Mode 2 takes a
 * Boolean saying whether the music UI source is done. It manages a timeout on the BindingHost's
 * handler, then chains the next step with a new consumer that carries the same deadline, and that
 * consumer repeats this check.
 */
package app.notch;

import android.os.SystemClock;

import com.telrevia.cook.R;

import java.util.function.Consumer;

public final class TimerUpdateConsumer implements Consumer {
    public final int mode;
    public final AutoCloseable target;
    public final long deadline;
    public final Cancelable callback;

    public TimerUpdateConsumer(TimerController timerController, MainThreadSubscriber subscriberSlot, long deadline, int mode) {
        this.mode = mode;
        this.target = timerController;
        this.callback = subscriberSlot;
        this.deadline = deadline;
    }

    /**
     * This constructor always builds mode 2, the music deadline step.
     */
    public TimerUpdateConsumer(MusicIslandController musicIslandController, long deadline, BindingHost flow) {
        this.mode = 2;
        this.target = musicIslandController;
        this.deadline = deadline;
        this.callback = flow;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                String str = (String) obj;
                MainThreadSubscriber subscriberSlot = (MainThreadSubscriber) this.callback;
                TimerController timerController = (TimerController) this.target;
                if (str == null) {
                    timerController.getClass();
                    timerController.attachCompletion(subscriberSlot, new TimerCompletionTask(timerController, subscriberSlot, 4));
                    return;
                } else {
                    timerController.setDuration(str);
                    // Schedules a tick of kind 1 here, while mode 1 schedules kind 0. Both keep
                    // the same deadline.
                    subscriberSlot.schedule(new TimerTickTask(timerController, subscriberSlot, this.deadline, 1), 1000L);
                    return;
                }
            case 1:
                String str2 = (String) obj;
                MainThreadSubscriber subscriberSlot2 = (MainThreadSubscriber) this.callback;
                TimerController timerController2 = (TimerController) this.target;
                if (str2 == null) {
                    // In mode 1, a null duration first shows the timer views and sets both the
                    // small text and the background text to 0:00:00, then attaches completion.
                    timerController2.showTimerViews();
                    timerController2.host.setSmallText(NotchLayoutType.TIMER, "0:00:00");
                    timerController2.view.setTextById(R.id.text_bg_timer, "0:00:00");
                    timerController2.attachCompletion(subscriberSlot2, new ActionRunnable7(subscriberSlot2, 1));
                    return;
                } else {
                    timerController2.setDuration(str2);
                    subscriberSlot2.schedule(new TimerTickTask(timerController2, subscriberSlot2, this.deadline, 0), 1000L);
                    return;
                }
            default:
                MusicIslandController musicController = (MusicIslandController) this.target;
                long deadline = this.deadline;
                BindingHost islandStateDispatcher = (BindingHost) this.callback;
                Boolean sourceDone = (Boolean) obj;
                musicController.getClass();
                // No deadline yet: allow five seconds from now
                long runAt = sourceDone.booleanValue() ? 0L : deadline == 0 ? SystemClock.uptimeMillis() + 5000 : deadline;
                // Example: not done, deadline 0 and uptime 10000 give runAt 15000. A nonzero
                // deadline is kept unchanged, and done gives 0. If the deadline has passed while
                // still not done, the step completes with TRUE and the chain stops.
                if (!sourceDone.booleanValue() && SystemClock.uptimeMillis() >= runAt) {
                    islandStateDispatcher.complete(Boolean.TRUE, null);
                    return;
                }
                musicController.uiSourceDone = sourceDone.booleanValue();
                // The timeout is posted only on the first pass, when the deadline is 0, after
                // clearing earlier messages for the token. If postAtTime fails, onTimeout runs
                // immediately.
                if (!sourceDone.booleanValue() && deadline == 0) {
                    islandStateDispatcher.owner.handler.removeCallbacksAndMessages(islandStateDispatcher.token);
                    if (!islandStateDispatcher.owner.handler.postAtTime(new DispatcherRunnable(islandStateDispatcher, 3), islandStateDispatcher.token, runAt)) {
                        islandStateDispatcher.onTimeout();
                    }
                }
                // Once the source is done, any pending timeout message for this token is removed.
                if (sourceDone.booleanValue()) {
                    islandStateDispatcher.owner.handler.removeCallbacksAndMessages(islandStateDispatcher.token);
                }
                // Passes runAt forward, so each later pass compares against the same deadline
                // instead of starting a new five-second window.
                TimerUpdateConsumer deadlineConsumer = new TimerUpdateConsumer(musicController, runAt, islandStateDispatcher);
                islandStateDispatcher.chain(new DeferredMusicAction(5, islandStateDispatcher, musicController), new ChainedConsumer(musicController, islandStateDispatcher, deadlineConsumer, 0));
                return;
        }
    }
}
