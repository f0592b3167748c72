/*
 * Routes a callback result into one PresentationController, choosing the reaction by the kind
 * fixed at construction. Kind 4 receives the popup's content view and picks one of three
 * presentation routes; those routes create listeners of kinds 5, 6 and 7, and kind 6 in turn
 * creates kind 1, so one flow can pass through several instances that share the same controller.
 * Each route that starts asynchronous work first bumps controller.generation and keeps the
 * returned token in controller.presentation only while that generation is still current.
 */
package app.notch;

import android.view.View;
import android.widget.RelativeLayout;

import com.telrevia.cook.R;

import java.util.Objects;
import java.util.function.Consumer;

public final class IntakeListener implements Consumer {
    /**
     * Selects the branch in accept; any value outside 0 to 7, negatives included, takes the
     * default branch, which only starts the presentation.
     */
    public final int kind;

    public final PresentationController target;

    public IntakeListener(PresentationController presentation, int kind) {
        this.kind = kind;
        this.target = presentation;
    }

    @Override
    public final void accept(Object result) {
        // Kinds 0, 2, 5, 6, 7 and the default cast the result to Void, so only null fits there and
        // any other object throws ClassCastException; kinds 1 and 3 expect a Boolean and kind 4 a
        // RelativeLayout.
        switch (kind) {
            case 0: {
                Void intervalName = (Void) result;
                PresentationController controller = this.target;
                controller.showNotificationPresentation();
                return;
            }
            case 1: {
                Boolean logContext = (Boolean) result;
                PresentationController controller = this.target;
                // Kinds 1 and 3 run the pending completion before starting the presentation, in
                // that order.
                controller.runCompletion();
                controller.startPresentation();
                return;
            }
            case 2: {
                Void ignored = (Void) result;
                PresentationController notifSession = this.target;
                notifSession.dismissIfEmpty();
                return;
            }
            case 3: {
                Boolean logContext = (Boolean) result;
                PresentationController controller = this.target;
                controller.runCompletion();
                controller.startPresentation();
                return;
            }
            case 4: {
                PresentationController controller = this.target;
                RelativeLayout contentView = (RelativeLayout) result;
                // A null view means there is nothing to show, so the else branch resets the popup,
                // runs the completion and finishes with null.
                if (contentView != null) {
                    NotificationPresenter notifController = controller.service;
                    NotificationSession notchState = notifController.host.controller;
                    NativeWindowOwner shape = notchState.host;
                    // Example: keyguardState 2 with tapToShowMode 0 gives true; a keyguardState of
                    // 0, or a tapToShowMode of 1, gives false. Kind 7 later reads this flag when
                    // deciding whether to delay.
                    controller.isIdle = shape.keyguardState != 0 && shape.tapToShowMode != 1;

                    DataSourceHolder notifState = notchState.notifState;
                    // Only when collapsed and an icon is pending is the small layout's icon view
                    // shown; clearing the flag before the refresh keeps later callbacks from
                    // repeating this work.
                    if (!notifState.expanded) {
                        NotificationSession notif = notifController.host.controller;
                        if (notif.notifState.iconPendingFlag != 0) {
                            View rightIcon = NotchState.findView(notif.views.realSmallLayout, R.id.relNotifIconLayout, View.class);
                            if (rightIcon != null) {
                                rightIcon.setVisibility(View.VISIBLE);
                            }

                            NotificationSession state = notifController.host.controller;
                            state.notifState.iconPendingFlag = 0;
                            state.scene.layoutOwner.refreshIsland(false);
                        }
                    }

                    // Cleared on every non-null path, whichever of the three routes follows.
                    notifController.host.controller.notifState.pendingRefresh = false;
                    // True when the error message is "notif_1" or the settings are sticky, the
                    // settings are not expanded, animation is not skipped unless sticky, and the
                    // controller is paused or unlocked. Example: sticky true, expanded false,
                    // locked true, paused false gives false because of the last clause.
                    boolean isNotchIsLongEnough = ("notif_1".equals(controller.errorMessage) || controller.settings.sticky) && !controller.settings.expanded && (!controller.skipAnimation || controller.settings.sticky) && (controller.paused || !controller.locked);
                    // The game-mode preference defaults to true, so the popup is dropped whenever
                    // the host reports boosting blocked, unless that preference was turned off.
                    if (isNotchIsLongEnough && controller.service.host.controller.scene.getPrefBoolean("hide_small_big_notif_in_gameMode", true) && controller.service.host.controller.host.isBoostingBlocked()) {
                        isNotchIsLongEnough = false;
                    }

                    // Any watched page that is visible (0) blocks the popup
                    boolean hasHiddenType = false;
                    NotificationPresenter notifController1 = controller.service;

                    LayoutType[] watchedTypes = NotificationPresenter.watchedTypes;
                    // Only the first nine entries of watchedTypes are scanned; one match is
                    // enough, so the loop stops there.
                    for (int index = 0; index < 9; index++) {
                        LayoutType type = watchedTypes[index];
                        if (notifController1.visibilityState.expandedSlot(type).visibility == 0) {
                            hasHiddenType = true;
                            break;
                        }
                    }

                    // lockHidden can only be true while locked, so the condition below reduces to
                    // requiring that lockHidden is false; the preference defaults to false.
                    boolean lockHidden = controller.locked && controller.service.host.controller.scene.getPrefBoolean("key_hide_in_lockscreen", false);
                    boolean blackListedApp = NotchState.isCurrentHost();
                    // Route one starts the popup timeout and shows the popup directly, with kind 5
                    // starting the presentation afterwards. Route two (wanted but blocked) and
                    // route three (not wanted) both go through stateOwner.present, with kinds 6
                    // and 7 as follow-ups.
                    if (isNotchIsLongEnough && !hasHiddenType && (!controller.locked || !lockHidden) && !blackListedApp) {
                        controller.service.startPopupTimeout(false);
                        controller.presentForRequest(new ActionRef(controller, 19), new IntakeListener(controller, 5));
                    } else if (isNotchIsLongEnough) {
                        IntakeListener task = new IntakeListener(controller, 6);
                        // Bumping the generation first makes any older pending presentation stale.
                        // Example: if this moves it from 4 to 5 and another request moves it to 6
                        // before the check below, 5 differs from 6 and this token is cancelled
                        // instead of stored.
                        long fGeneration = controller.generation += 1L;
                        boolean[] fCancelSlot = new boolean[]{false};
                        CompletionAdapter fWrappedCallback = new CompletionAdapter(controller, fGeneration, fCancelSlot, task);
                        Cancelable fToken = controller.service.stateOwner.present(controller.locked, controller.visible, fWrappedCallback);
                        // The token is stored only when the controller is not cancelled, no newer
                        // generation has started and the slot passed to the adapter is still
                        // false; a token that is not stored is cancelled unless that slot has
                        // already turned true.
                        if (!controller.cancelled && fGeneration == controller.generation && !fCancelSlot[0]) {
                            controller.presentation = fToken;
                        } else if (!fCancelSlot[0]) {
                            fToken.cancel();
                        }
                    } else {
                        IntakeListener task = new IntakeListener(controller, 7);
                        // The same generation guard as the branch above; only the follow-up kind
                        // differs.
                        long fGeneration = controller.generation += 1L;
                        boolean[] fCancelSlot = new boolean[]{false};
                        CompletionAdapter fWrappedCallback = new CompletionAdapter(controller, fGeneration, fCancelSlot, task);
                        Cancelable fToken = controller.service.stateOwner.present(controller.locked, controller.visible, fWrappedCallback);
                        if (!controller.cancelled && fGeneration == controller.generation && !fCancelSlot[0]) {
                            controller.presentation = fToken;
                        } else if (!fCancelSlot[0]) {
                            fToken.cancel();
                        }
                    }
                } else {
                    controller.service.resetPopup();
                    controller.runCompletion();
                    controller.finish(null);
                }
                return;
            }
            case 5: {
                Void context2 = (Void) result;
                this.target.startPresentation();
                return;
            }
            case 6: {
                Void intervalName = (Void) result;
                PresentationController controller = this.target;
                controller.service.resetPopup();
                NotchPresentGate notifier = controller.service.notifier;
                // Throws NullPointerException here instead of inside newTask when the notifier is
                // missing, after the popup has already been reset.
                Objects.requireNonNull(notifier);
                IntakeListener task = new IntakeListener(controller, 1);
                // The same generation and cancel-slot guard as kind 4, wrapped around
                // notifier.newTask, with kind 1 as the follow-up.
                long generation = controller.generation += 1L;
                boolean[] fCancelSlot = new boolean[1];
                CompletionAdapter fWrappedCallback = new CompletionAdapter(controller, generation, fCancelSlot, task);
                ScheduledTask3 fToken = notifier.newTask(fWrappedCallback);
                if (!controller.cancelled && generation == controller.generation && !fCancelSlot[0]) {
                    controller.presentation = fToken;
                } else if (!fCancelSlot[0]) {
                    fToken.cancel();
                }
                return;
            }
            case 7: {
                Void context3 = (Void) result;
                PresentationController controller = this.target;

                // When neither visible nor unlocked, the else branch runs the completion and
                // starts the presentation at once.
                if (controller.visible || !controller.locked) {
                    PresentTask task = new PresentTask(controller, 3);
                    // While paused and either expanded or idle, the present task is deferred 700
                    // ms through a gate stored in timeoutTask; otherwise it runs inline. A false
                    // return from postDelayed becomes an IllegalStateException.
                    if (controller.paused && (controller.service.host.controller.notifState.expanded || controller.isIdle)) {
                        RunnableTask gate = new RunnableTask(controller, 5, task);
                        controller.timeoutTask = gate;
                        boolean posted = controller.service.mainHandler.postDelayed(gate, 700L);
                        if (!posted) {
                            throw new IllegalStateException("Cannot schedule source 700ms branch gate");
                        }
                    } else {
                        task.run();
                    }
                } else {
                    controller.runCompletion();
                    controller.startPresentation();
                }
                return;
            }
            default: {
                Void intervalName = (Void) result;
                PresentationController controller = this.target;
                controller.startPresentation();
                return;
            }
        }
    }
}
