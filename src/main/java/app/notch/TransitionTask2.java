/*
 * Runs one of three transition steps over a PendingTaskSet, a MainThreadSubscriber and
 * NotifOptions, chosen by mode. Mode 0 submits a preference step with a deferred call when the
 * subscriber is active, and otherwise restarts the task set with the options. Mode 1 has a special
 * path for an inactive subscriber whose island has active content: it cancels the animator, shows
 * the root view and submits options and subscriber steps. Other mode 1 cases submit a preference
 * step and a subscriber step. Any other mode schedules a mode 0 task with a delay argument of 100.
 */
package app.notch;

import android.view.View;

public final class TransitionTask2 implements Runnable {
    public final int mode;
    public final PendingTaskSet taskSet;
    public final MainThreadSubscriber StateMuseums;
    public final NotifOptions Tooltips;
    
    /**
     * This constructor sets mode 2, so its tasks always take the default branch of run.
     */
    public TransitionTask2(final PendingTaskSet taskSet, final NotifOptions tooltips, final MainThreadSubscriber stateMuseums) {
        this.mode = 2;
        this.taskSet = taskSet;
        this.Tooltips = tooltips;
        this.StateMuseums = stateMuseums;
    }
    
    /**
     * This constructor takes the subscriber before the options, the reverse of the other
     * constructor's order.
     */
    public TransitionTask2(final PendingTaskSet taskSet, final MainThreadSubscriber stateMuseums, final NotifOptions tooltips, final int mode) {
        this.mode = mode;
        this.taskSet = taskSet;
        this.StateMuseums = stateMuseums;
        this.Tooltips = tooltips;
    }
    
    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                final PendingTaskSet taskSet = this.taskSet;
                final boolean enabled = this.StateMuseums.isActive();
                final NotifOptions options = this.Tooltips;
                if (enabled) {
                    this.StateMuseums.submitToExecutor(new PreferenceSupplier(taskSet, 5), new DeferredCall(taskSet, 23, options));
                }
                else {
                    taskSet.restart(options);
                }
                return;
            }
            case 1: {
                final PendingTaskSet taskSet = this.taskSet;
                final MainThreadSubscriber subscriber = this.StateMuseums;
                final boolean enabled = subscriber.isActive();
                final NotifOptions options = this.Tooltips;
                if (!enabled) {
                    final IslandContext host = taskSet.owner;
                    // The special path needs both an inactive subscriber and active island
                    // content; an active subscriber, or an island without content, falls through
                    // to the submission below.
                    if (host.hasActiveContent()) {
                        host.animator.cancel();
                        final View notchView = host.rootView;
                        // A missing root view is skipped, but the animator is still cancelled and
                        // the steps are still submitted.
                        if (notchView != null) {
                            notchView.setVisibility(View.VISIBLE);
                        }
                        // This path submits SubscriberStep variant 8, while the fallthrough below
                        // submits variant 9 after PreferenceSupplier variant 3.
                        subscriber.submitToExecutor(new OptionsStep(taskSet, options, 9), new SubscriberStep(taskSet, subscriber, options, 8));
                        return;
                    }
                }
                subscriber.submitToExecutor(new PreferenceSupplier(taskSet, 3), new SubscriberStep(taskSet, subscriber, options, 9));
                return;
            }
            default: {
                final PendingTaskSet taskSet = this.taskSet;
                final MainThreadSubscriber subscriber = this.StateMuseums;
                final NotifOptions options = this.Tooltips;
                // Mode 0 then checks isActive at the moment it runs, not when this task was
                // scheduled.
                subscriber.schedule(new TransitionTask2(taskSet, subscriber, options, 0), 100L);
                return;
            }
        }
    }
}
