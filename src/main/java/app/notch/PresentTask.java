/*
 * Runs one step of a PresentationController's notification presentation, chosen by mode. Mode 0
 * loads display settings from preferences and starts presentForRequest, or completes at once when
 * there are no notifications or no accessibility service. Mode 1 finishes with a cancellation, and
 * mode 2 schedules mode 4 through runIfCurrent. Mode 3 starts the notch presentation task under a
 * new generation. Any other mode runs the completion.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.UserManager;

import java.util.Objects;
import java.util.concurrent.CancellationException;

public final class PresentTask implements Runnable {
    public final int mode;
    public final PresentationController owner;

    public PresentTask(PresentationController presentationController, int mode) {
        this.mode = mode;
        this.owner = presentationController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PresentationController presentationController = this.owner;
        switch (this.mode) {
            case 0:
                NotificationPresenter notificationPresenter = presentationController.service;
                NotchFeatureHelper notchFeatureHelper = notificationPresenter.host;
                // The update time is recorded before the early-exit check, so it changes even when
                // nothing is presented.
                long currentTimeMillis = System.currentTimeMillis();
                notchFeatureHelper.controller.notifState.lastUpdate = currentTimeMillis;
                NotifOptions settings = presentationController.settings;
                boolean compact = settings.compact;
                boolean sticky = settings.sticky;
                // A compact, non-sticky presentation with an item marks the popup as shown and
                // cancels the pending pre-draw work.
                if (compact && !sticky && presentationController.item != null) {
                    notificationPresenter.popupShown = true;
                    notificationPresenter.cancelPreDraw();
                }
                Context context;
                if (!NotificationPresenter.isNullOrEmpty(notificationPresenter.host.getNotifications()) && (context = presentationController.accessibilityService) != null) {
                    UserManager userManager = context.getSystemService(UserManager.class);
                    // Credential-protected storage cannot be read before user unlock, so the
                    // device-protected context is used.
                    if (userManager == null || !userManager.isUserUnlocked()) {
                        context = context.createDeviceProtectedStorageContext();
                    }
                    // Mode 4 is MODE_MULTI_PROCESS.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("mySmartPreference", 4);
                    context.getSharedPreferences("time_pref_key", 0);
                    context.getSharedPreferences("cook_privacy_indicator_preferences", 0);
                    // The color defaults to black; a malformed NotchColor string makes
                    // Color.parseColor throw IllegalArgumentException.
                    presentationController.lastPriority = Color.parseColor(sharedPreferences.getString("NotchColor", "#000000"));
                    IntPair2 pair = notificationPresenter.host.controller.orientationOwner.query(null);
                    presentationController.priorityState = new ViewBounds(pair.first, pair.second, false);
                    presentationController.locked = notificationPresenter.host.controller.scene.isKeyguardLocked();
                    // errorMessage receives the notification style name, defaulting to notif_1.
                    presentationController.errorMessage = sharedPreferences.getString("notif_style", "notif_1");
                    // When unset, these three lock-screen and silence switches default to false,
                    // true and true.
                    presentationController.skipAnimation = notificationPresenter.host.controller.scene.getPrefBoolean("key_silent_notification", false);
                    presentationController.paused = notificationPresenter.host.controller.scene.getPrefBoolean("key_allow_notif_in_lock", true);
                    presentationController.visible = notificationPresenter.host.controller.scene.getPrefBoolean("key_allow_small_notif_in_lock", true);
                    NotificationItem item = presentationController.item;
                    AccessibilityService accessibilityService = presentationController.accessibilityService;
                    // A session is built only in the compact, non-sticky case with both an item
                    // and a service. Otherwise any earlier session is replaced with null.
                    presentationController.activeSession = (!compact || sticky || item == null || accessibilityService == null) ? null : notificationPresenter.buildPresentation(item, accessibilityService, settings.payload, null);
                    // The popup shows its notification on the single-notification page.
                    if (compact && !sticky && item != null) {
                        notificationPresenter.host.controller.bindSinglePage(item);
                    }
                    NotificationPanelView notificationPanelView = notificationPresenter.service;
                    Objects.requireNonNull(notificationPanelView);
                    presentationController.presentForRequest(new ActionRef(notificationPanelView, 18), new IntakeListener(presentationController, 4));
                    return;
                }
                // With no notifications or no accessibility service, completion runs first and the
                // request then finishes without an error.
                presentationController.runCompletion();
                presentationController.finish(null);
                return;
            case 1:
                presentationController.finish(new CancellationException("Notification presentation cancelled"));
                return;
            case 2:
                // runIfCurrent receives a mode 4 task, which falls to the default branch and runs
                // the completion.
                presentationController.runIfCurrent(new PresentTask(presentationController, 4));
                return;
            case 3:
                PresentationController presentationController2 = this.owner;
                // paused holds key_allow_notif_in_lock as loaded in mode 0; when set, the recorder
                // is paused before presenting.
                if (presentationController2.paused) {
                    presentationController2.service.host.controller.recorder.pause();
                }
                NotificationPresenter notificationPresenter2 = presentationController2.service;
                notificationPresenter2.schedulePreDraw();
                NotchPresentGate notchPresenter = notificationPresenter2.notifier;
                Objects.requireNonNull(notchPresenter);
                IntakeListener intakeListener = new IntakeListener(presentationController2, 3);
                // Each start increments generation, and the CompletionAdapter receives this value,
                // so results from an older start can be told apart.
                long generation = presentationController2.generation + 1;
                presentationController2.generation = generation;
                // A one-element array lets the adapter report a completion that happens while
                // newTask is still running.
                boolean[] completed = {false};
                ScheduledTask3 presentation = notchPresenter.newTask(new CompletionAdapter(presentationController2, generation, completed, intakeListener));
                // The task is kept only if the controller is not cancelled, no newer generation
                // has started and the task has not already completed. A task that is dropped
                // before completing is cancelled; a completed one needs no cancel.
                if (presentationController2.cancelled || generation != presentationController2.generation || completed[0]) {
                    if (!completed[0]) {
                        presentation.cancel();
                        return;
                    }
                    return;
                }
                presentationController2.presentation = presentation;
                return;
            default:
                presentationController.runCompletion();
                return;
        }
    }
}
