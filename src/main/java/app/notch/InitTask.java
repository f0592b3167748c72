package app.notch;

import android.app.Notification;
import android.os.SystemClock;
import android.view.View;

import com.telrevia.cook.R;

import java.util.EnumMap;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * One Runnable for several first steps. kind picks the types of the three values: 1 shows a new
 * stopwatch label before its notification generator runs (controller, label, generator), 2 opens a call
 * page motion (owner, page type, session), 6 builds the timer island once a finished timer's alarm
 * page is out of the way (controller, timer task, build step), 7 is its delayed retry (controller,
 * timer task, kind 6 step), 8 keeps a timer notification's actions (controller, entry,
 * subscriber), 12 runs a VoIP flow's page step and then its next step (continuation, DelayedCall,
 * next).
 */
public final class InitTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public InitTask(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                // The stopwatch twin of TimerController.setDuration before the timer's generator.
                StopwatchController controller = (StopwatchController) this.first;
                controller.prepareViews();
                controller.showText(((LabelFlag) this.second).label);
                ((Runnable) this.third).run();
                return;
            }
            case 2:
                openCallPage();
                return;
            case 3:
                // The screened caller's name and photo lookups are done (CallerIdConsumer's
                // fallback): with screening on, the routing pass ends with its callback, as
                // NativeCallSession.routeNotification does.
                ((Runnable) this.third).run();
                return;
            case 6: {
                TimerController controller = (TimerController) this.first;
                controller.state.dismissPending = false;
                ((Runnable) this.third).run();
                return;
            }
            case 7: {
                // Only a dismissal still pending runs; a newer timer update clears the flag first.
                TimerController controller = (TimerController) this.first;
                if (controller.state.dismissPending) {
                    ((Runnable) this.third).run();
                }
                return;
            }
            case 8:
                applyTimerActions();
                return;
            case 9:
                // The timer page's clock step is done (TimerController.attachCompletion): its
                // completion task (TimerCompletionTask kind 5) follows.
                ((Runnable) this.third).run();
                return;
            case 12:
                // A VoIP flow step (VoipContinuation.defer): the page step, then the flow's next step.
                ((DelayedCall) this.second).run();
                ((Runnable) this.third).run();
                return;
            default:
        }
    }

    /**
     * The timer twin of the stopwatch's action step (DispatchTask7 kind 29): the notification's
     * content intent and its Pause/Add/Resume/Reset actions are kept for
     * TimerController.handleAction, the buttons follow them, and the update's subscriber completes.
     */
    private void applyTimerActions() {
        TimerController controller = (TimerController) this.first;
        Notification notification = ((StatusNotification) this.second).notification;
        NotificationRecord2 state = controller.state;
        ClockPageController view = controller.view;
        state.contentIntent = notification.contentIntent;
        if (notification.actions == null) {
            for (int button : new int[]{R.id.btn_pause_timer, R.id.btn_add_timer, R.id.btn_resume_timer, R.id.btn_reset_timer}) {
                view.setVisibilityById(button, false);
            }
        } else {
            for (Notification.Action action : notification.actions) {
                String text = action.title.toString().toLowerCase(Locale.ROOT);
                boolean pause = AppHolder.containsAnyIgnoreCase(text, AppHolder.pauseLabels);
                boolean add = AppHolder.containsAnyIgnoreCase(text, AppHolder.addLabels);
                boolean resume = AppHolder.containsAnyIgnoreCase(text, AppHolder.resumeLabels);
                boolean reset = AppHolder.containsAnyIgnoreCase(text, AppHolder.resetLabels);
                // A running timer offers pause and add, a paused one resume and reset.
                if (pause || add || resume || reset) {
                    boolean running = pause || add;
                    view.setVisibilityById(R.id.btn_pause_timer, running);
                    view.setVisibilityById(R.id.btn_add_timer, running);
                    view.setVisibilityById(R.id.btn_resume_timer, !running);
                    view.setVisibilityById(R.id.btn_reset_timer, !running);
                }
                if (pause) {
                    state.primaryAction = action;
                } else if (add) {
                    state.secondaryAction = action;
                }
                if (resume) {
                    state.snoozeAction = action;
                } else if (reset) {
                    state.dismissAction = action;
                }
            }
        }
        ((MainThreadSubscriber) this.third).onError(null);
    }

    /**
     * Proceeds only when the page's slot is VISIBLE; otherwise the session completes with null.
     * Without a pause or busy island the motion starts at once; otherwise the collapsed island is
     * resized off the main thread first.
     */
    private void openCallPage() {
        ArtworkMotionController owner = (ArtworkMotionController) this.first;
        NotchLayoutType2 key = (NotchLayoutType2) this.second;
        TransitionSession session = (TransitionSession) this.third;
        if (((NativeScene) owner.viewRequests).state.expandedSlot(key.systemEvent).visibility != View.VISIBLE) {
            session.complete(null);
            return;
        }
        if (!session.loadViews(false)) {
            throw new IllegalStateException("Visible call page without loaded views");
        }
        ((EnumMap) owner.pending).put(key, SystemClock.elapsedRealtime());
        TransitionStepRunnable start = new TransitionStepRunnable(session, 0);
        ArtworkMotionController host = session.host;
        IslandAnimationController targets = (IslandAnimationController) host.targets;
        if (!targets.isPaused() && !targets.isBusy()) {
            start.run();
            return;
        }
        NativeScene scene = (NativeScene) host.viewRequests;
        scene.shortcutOwner.lastUpdate = SystemClock.elapsedRealtime();
        int heightTarget = targets.getIslandSize(scene.service);
        if (SizeAnimator.isAnimating()) {
            SizeAnimator realAnimator = SizeAnimator.findFor(scene.views.realIcon);
            if (realAnimator != null) {
                realAnimator.cancel(true);
            }
            SizeAnimator emptyAnimator = SizeAnimator.findFor(scene.views.emptyIcon);
            if (emptyAnimator != null) {
                emptyAnimator.cancel(true);
            }
        }
        scene.config.setLayoutMode(0);
        scene.views.roundedCollapsedLayout.setVisibility(View.GONE);
        session.hideEdgeViews(targets.getNotchOffset());
        int size = targets.geometry.getIndex();
        Callable landscape = () -> targets.geometry.isLandscapeRotation();
        DispatchingFutureTask task = new DispatchingFutureTask(session, landscape,
                new BoundsUpdateConsumer(session, size, heightTarget, start, 1), 3);
        // Registered before execute, so the session can cancel the task while it is queued.
        session.pendingAnimators.add(new CancelAction(task, 3));
        scene.singleExecutor.execute(task);
    }
}
