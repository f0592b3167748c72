package app.notch;

import com.telrevia.cook.R;

/**
 * Runs when a countdown reached zero (kind 4): the big page swaps the timer texts for the
 * times-up label (reset() swaps them back) and the ticking task ends without an error. Kind 5
 * runs once a removed timer's small page is hidden: the big page folds back, then the task ends.
 */
public final class TimerCompletionTask implements Runnable {
    public final TimerController controller;
    public final MainThreadSubscriber task;
    public final int kind;

    public TimerCompletionTask(TimerController controller, MainThreadSubscriber task, int kind) {
        this.controller = controller;
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 5) {
            task.subscribeActual(new TimerCompletion(controller, task, 6),
                    new RunnableConsumer2(0, new ActionRunnable7(task, 1)));
            return;
        }
        if (kind != 4) {
            throw new IllegalStateException("Unknown kind " + kind);
        }
        ClockPageController view = controller.view;
        view.setVisibilityById(R.id.text_bg_timer, false);
        view.setVisibilityById(R.id.timer_text, false);
        view.setVisibilityById(R.id.text_timesUp, true);
        task.onError(null);
    }
}
