/*
 * A Consumer whose accept behaviour depends on kind. The same six fields are reused by three
 * branches and cast back to the types that the chosen constructor stored. Kinds 0 and 1 take a
 * scene, a session token, a pending arrival, a task and a state. They run the task only while the
 * token is current and the arrival is valid or owned; otherwise they finish the state with a null
 * result. While the small notification slot is not VISIBLE, kind 0 schedules a copy of itself as
 * kind 1 through the scene's mode owner, and kind 1 skips that test, so the wait happens once. The
 * default branch classifies a timer notification as finished or running, then either builds the
 * island directly or dismisses it first.
 */
package app.notch;

import android.os.Handler;

import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

public final class ActionConsumer3
        implements Consumer {

    /**
     * Selects the accept branch: 0 and 1 take the scene path, and any other value (2 from the
     * timer constructor) takes the timer path.
     */
    public final int kind;

    /**
     * Holds a NativeScene for kinds 0 and 1 and a TimerController for the timer branch.
     */
    public final AutoCloseable owner;

    /**
     * Session token for kinds 0 and 1; for the timer branch it carries the value handed on to
     * NotificationTask2 as createdAt.
     */
    public final long token;

    /**
     * Holds a PendingArrival, which may be null, on the scene path, and a StatusNotification on
     * the timer path.
     */
    public final Object target;

    /**
     * Holds the DispatchTask5 to run, or the list of action label strings for the timer branch.
     */
    public final Object extra;

    /**
     * Holds an ActionState for the scene path or a MainThreadSubscriber for the timer path; both
     * are stored as Cancelable.
     */
    public final Cancelable cancelable;

    /**
     * Scene-path constructor. kind must be 0 or 1, because any other value routes accept to the
     * timer branch, whose casts would then fail.
     */
    public ActionConsumer3(
            NativeScene scene,
            long token,
            PendingArrival pending,
            DispatchTask5 action,
            ActionState state,
            int kind
    ) {

        this.kind = kind;
        this.owner = scene;
        this.token = token;
        this.target = pending;
        this.extra = action;
        this.cancelable = state;
    }

    /**
     * Timer-path constructor. It fixes kind at 2, so accept takes the default branch and expects
     * the value it receives to be a String.
     */
    public ActionConsumer3(
            TimerController controller,
            StatusNotification info,
            List actions,
            MainThreadSubscriber timer,
            long token
    ) {

        this.kind = 2;
        this.owner = controller;
        this.target = info;
        this.extra = actions;
        this.cancelable = timer;
        this.token = token;
    }

    /**
     * value is read only by the timer branch, where it is the final display text; both scene
     * branches ignore it.
     */
    @Override
    public final void accept(Object value) {

        switch (this.kind) {

            case 0:

                NativeScene scene =
                        (NativeScene) this.owner;

                long token =
                        this.token;

                PendingArrival pending =
                        (PendingArrival) this.target;

                DispatchTask5 action =
                        (DispatchTask5) this.extra;

                ActionState state =
                        (ActionState) this.cancelable;

                // A stale token skips straight to the fallback below, where the task still runs if
                // the arrival is owned.
                if (scene.session.isCurrent(token)) {

                    // With a null arrival only the main handler is read, and control falls through
                    // to the fallback.
                    if (pending != null) {

                        // An arrival that is no longer valid also falls through to the fallback
                        // check.
                        if (NotchFocusController.isPendingValid(pending)) {

                            // Notification still visible: retry once it has changed.
                            if (scene.state.smallSlot(
                                    NotchLayoutType.NOTIFICATION
                            ).visibility != 0) {

                                // Retry consumer with the same captures but kind 1, which has no
                                // visibility test, so this wait is not repeated.
                                ActionConsumer3 waitForCollapse =

                                        new ActionConsumer3(
                                                scene,
                                                token,
                                                pending,
                                                action,
                                                state,
                                                1
                                        );

                                // A cancelled state drops the retry without scheduling anything.
                                if (state.cancelled) {

                                    return;
                                }

                                // Bumping generation tags this wait; for example, generation 4
                                // becomes 5, and the ResultDispatcher is handed 5.
                                long nextWait =
                                        state.generation + 1;

                                state.generation = nextWait;

                                ActionState pendingTimer =
                                        scene.newModeOwner(

                                                false,

                                                new ResultDispatcher(
                                                        state,
                                                        nextWait,
                                                        waitForCollapse,
                                                        10
                                                )
                                        );

                                // The new owner is stored only if nothing cancelled the state or
                                // bumped the generation while it was created, so a wait started
                                // meanwhile keeps its own pending entry.
                                if (!state.cancelled
                                        && state.generation == nextWait) {

                                    state.pending =
                                            pendingTimer;
                                }

                                return;
                            }

                            // Hands a DeferredAction for the arrival to runOnMain before running
                            // the task itself.
                            NotchFocusController.runOnMain(
                                    new DeferredAction(
                                            pending,
                                            10
                                    )
                            );

                            action.run();

                            return;
                        }

                    } else {

                        Handler ignored =
                                NotchFocusController.mainHandler;
                    }
                }

                // Fallback: an owned arrival still gets its task; otherwise the state is completed
                // with a null result.
                if (NotchFocusController.isPendingOwned(pending)) {

                    action.run();

                } else {

                    state.complete(null);
                }

                return;

            // Retry branch: it repeats the token, arrival and validity checks of kind 0 but never
            // waits on the notification slot.
            case 1:

                NativeScene ignoredScene =
                        (NativeScene) this.owner;

                long ignoredToken =
                        this.token;

                PendingArrival ignoredPending =
                        (PendingArrival) this.target;

                DispatchTask5 secondAction =
                        (DispatchTask5) this.extra;

                ActionState ignoredState =
                        (ActionState) this.cancelable;

                if (ignoredScene.session.isCurrent(ignoredToken)) {

                    if (ignoredPending != null) {

                        if (NotchFocusController.isPendingValid(ignoredPending)) {

                            int visibility =
                                    ignoredScene.state.smallSlot(
                                            NotchLayoutType.NOTIFICATION
                                    ).visibility;

                            NotchFocusController.runOnMain(
                                    new DeferredAction(
                                            ignoredPending,
                                            10
                                    )
                            );

                            secondAction.run();

                            return;
                        }

                    } else {

                        Handler ignored =
                                NotchFocusController.mainHandler;
                    }
                }

                if (NotchFocusController.isPendingOwned(ignoredPending)) {

                    secondAction.run();

                } else {

                    ignoredState.complete(null);
                }

                return;

            // Timer branch: it casts value to the final text and decides whether the timer has
            // completed.
            default:

                TimerController controller =
                        (TimerController) this.owner;

                StatusNotification finalStatus =
                        (StatusNotification) this.target;

                List<String> actionTexts =
                        (List<String>) this.extra;

                MainThreadSubscriber finalTimer =
                        (MainThreadSubscriber) this.cancelable;

                long createdAt =
                        this.token;

                String finalText =
                        (String) value;

                // A firing, finished or reset timer is treated as completed.
                boolean completion = false;

                // Checks run in order and stop at the first hit: a channel containing "firing", a
                // done phrase in the title or text, a done phrase in any action label, a title
                // equal to 00:00:00 ignoring case, or a timer channel whose actions include a
                // reset label.
                if (StatusNotification.containsIgnoreCase(
                        finalStatus.channelId,
                        "firing"
                )) {

                    completion = true;

                } else {

                    String[] doneWords =
                            TimerController.DONE_PHRASES;

                    String timerTitle = finalStatus.title;

                    if (AppHolder.containsAnyIgnoreCase(
                            timerTitle,
                            doneWords
                    ) || AppHolder.containsAnyIgnoreCase(
                            finalStatus.text,
                            doneWords
                    )) {

                        completion = true;

                    } else {

                        // Reached only when neither the title nor the text matched; the loop
                        // breaks on the first matching action label.
                        Iterator iterator = actionTexts.iterator();

                        while (iterator.hasNext()) {

                            if (AppHolder.containsAnyIgnoreCase(
                                    (String) iterator.next(),
                                    doneWords
                            )) {

                                completion = true;

                                break;
                            }
                        }

                        if (!completion) {

                            // The title must not be null at this point, because equalsIgnoreCase
                            // is called on it.
                            if (timerTitle.equalsIgnoreCase("00:00:00")) {

                                completion = true;

                            } else if (finalStatus.channelId != null
                                    && finalStatus.channelId.endsWith(
                                    "notification_channel_timer"
                            )
                                    && TimerController.containsAction(

                                    finalStatus.notification.actions,

                                    AppHolder.resetLabels
                            )) {

                                completion = true;
                            }
                        }
                    }
                }

                // Built up front so that both outcomes can use it, either directly or wrapped
                // inside the dismiss task.
                NotificationTask2 buildIsland =

                        new NotificationTask2(
                                controller,
                                finalTimer,
                                finalStatus,
                                finalText,
                                createdAt
                        );

                // A running timer clears any pending dismiss and updates the island at once.
                if (!completion) {

                    controller.state.dismissPending = false;

                    buildIsland.run();

                } else {

                    // The dismiss step is an InitTask of kind 6 wrapping buildIsland.
                    InitTask dismissIsland =

                            new InitTask(
                                    controller,
                                    finalTimer,
                                    buildIsland,
                                    6
                            );

                    // If the expanded alarm slot is VISIBLE (0), the page is hidden and the
                    // dismiss runs now. Otherwise dismissPending is set and an InitTask of kind 7
                    // is scheduled on the timer with a delay of 550.
                    if (controller.host.state.expandedSlot(LayoutType.ALARM).visibility
                            == 0) {

                        controller.view.hidePage(false);

                        dismissIsland.run();

                    } else {

                        controller.state.dismissPending = true;

                        finalTimer.schedule(

                                new InitTask(
                                        controller,
                                        finalTimer,
                                        dismissIsland,
                                        7
                                ),

                                550L
                        );
                    }
                }

                return;
        }
    }
}
