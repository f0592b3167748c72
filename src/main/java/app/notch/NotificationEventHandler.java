/*
 * Consumer that applies events to a NativeCallSession, with kind choosing the handler. Kind 1
 * handles notification events on the main thread. Event kind 5 clears the tracked notification.
 * Event kind 3 clears it only when its key matches. Event kind 2 can adopt a qualifying call
 * notification from a manually chosen app and start hide and follow-up tasks. The default kind
 * applies a CallResult to the ongoing-call page. Kind 0 only adjusts lastSyncGeneration.
 */
package app.notch;

import android.app.Notification;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.zentenix.notchscreenview.service.FloatingNotifService;

import java.util.Objects;
import java.util.function.Consumer;

public final class NotificationEventHandler implements Consumer {

    public final NativeCallSession owner;

    public final int kind;

    @Override public final void accept(Object input) {
        switch (kind) {
        case 0: {
            NotifEvent event = (NotifEvent) input;
            NativeCallSession self = owner;
            NativeCallSession.ensureMainThread();
            if (self.isActive()) {
                // A non-positive lastSyncGeneration is set to 0; a positive one is left as it is.
                if (0 >= self.lastSyncGeneration) {
                    self.lastSyncGeneration = 0;
                }
            }
            break;
        }
        case 1: {
            NativeCallSession self = owner;
            NotifEvent event = (NotifEvent) input;
            NativeCallSession.ensureMainThread();
            if (self.isActive()) {
                int eventKind = event.kind;
                // Event kind 5 drops the tracked notification unconditionally and cancels routing
                // and hide tasks before passing the event on to alerts.
                if (eventKind == 5) {
                    self.notification = null;
                    self.notifService = null;
                    self.notificationId = -1;
                    self.cancelRoutedCall();
                    self.cancelHideTasks();
                    self.alerts.onNotificationEvent(event);
                } else {
                    if (eventKind != 3) {
                        // Adoption needs a valid, connected event with a notification, a call that
                        // has not ended and a visible call view; kind 2 events that fail here
                        // reach neither the session nor alerts.
                        if (eventKind == 2 && event.isValid() && event.snapshot.connected && event.notification != null && self.callState != CallState.CALL_ENDED && self.isCallVisible()) {
                            StatusBarNotification statusBarNotification = event.notification;
                            Notification n = statusBarNotification.getNotification();
                            String packageName = statusBarNotification.getPackageName();
                            // Only apps listed in manualApps qualify, and a package matching any
                            // of the first 15 MESSENGER_PACKAGES entries is ignored.
                            if (n != null && AppPrefs.manualApps.contains(packageName)) {
                                String[] messengerPackages = ActivityPolicy.MESSENGER_PACKAGES;
                                for (int i = 0; i < 15; i++) {
                                    if (NativeCallSession.containsIgnoreCase(packageName, messengerPackages[i])) {
                                        return;
                                    }
                                }
                                // 2 is the ongoing-event flag.
                                if (!"call".equals(n.category) && (n.flags & 2) == 0
                                        && !NativeCallSession.containsIgnoreCase(n.getChannelId(), "call")) {
                                    return;
                                }
                                StatusBarNotification callSbn = event.notification;
                                String notificationExtra = NativeCallSession.notificationExtra(callSbn, "android.title");
                                // After an interruption, a dialer title is appended to the caller
                                // name once it contains a letter, for example "Office" turns
                                // "+15550100" into "+15550100( Office )". interrupted is cleared
                                // for any non-empty title, even one without letters.
                                if (self.interrupted && "com.google.android.dialer".equalsIgnoreCase(callSbn.getPackageName())) {
                                    if (!notificationExtra.isEmpty()) {
                                        self.interrupted = false;
                                        int u = 0;
                                        while (true) {
                                            if (u < notificationExtra.length()) {
                                                if (Character.isLetter(notificationExtra.charAt(u))) {
                                                    self.callerName = self.callerName + "( " + notificationExtra + " )";
                                                    self.callStore.sync();
                                                    self.setCallerLabel(self.callerName, null);
                                                    break;
                                                }
                                                u++;
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                }
                                self.cancelRoutedCall();
                                self.notification = callSbn;
                                self.notifService = event.service;
                                // notificationId records the session generation at the time of
                                // adoption.
                                self.notificationId = self.generation;
                                self.alerts.onNotificationEvent(event);
                                // A fresh hide runnable replaces the previous one, whose posted
                                // callbacks are removed; the new one is run at once rather than
                                // posted, and it carries the current generation, revision and key.
                                if (self.callState == CallState.ONGOING && !self.pendingEnd) {
                                    NotifDelayedRunnable notifDelayedRunnable = self.hideRunnable;
                                    if (notifDelayedRunnable != null) {
                                        self.mainHandler.removeCallbacks(notifDelayedRunnable);
                                    }
                                    long generation = self.generation;
                                    long revision = self.revision;
                                    String notifKey = callSbn.getKey();
                                    FloatingNotifService notifService = FloatingNotifService.instance;
                                    self.hideRunnable = new NotifDelayedRunnable(self, generation, notifKey, revision, notifService, callSbn, 0);
                                    self.hideRunnable.run();
                                }
                                // A notification from this one dialer package whose title and text
                                // both read "Ongoing Call" during an ongoing call also starts the
                                // call session.
                                if ("com.hearthborn.studios.ndial".equals(callSbn.getPackageName()) && self.callState == CallState.ONGOING && "Ongoing Call".equalsIgnoreCase(notificationExtra) && NativeCallSession.containsIgnoreCase(NativeCallSession.notificationExtra(callSbn, "android.text"), "Ongoing Call")) {
                                    self.startCallSession();
                                }
                                // The follow-up task is stored as pendingTask and stamped with the
                                // notification key, the revision and the event's service before it
                                // runs.
                                WeatherCallTask task = new WeatherCallTask(self);
                                self.pendingTask = task;
                                task.cityName = callSbn.getKey();
                                task.cityVersion = self.revision;
                                task.notifService = event.service;
                                task.runGuarded(new NotificationRunnable2(self, task, callSbn));
                            }
                        }
                    } else {
                        StatusBarNotification sbn = event.notification;
                        StatusBarNotification current = self.notification;
                        if (sbn != null && current != null) {
                            // A removal event clears the tracked notification only when its key
                            // matches the tracked one; the event reaches alerts either way.
                            if (Objects.equals(sbn.getKey(), current.getKey())) {
                                self.notification = null;
                                self.notifService = null;
                                self.notificationId = -1;
                                self.cancelRoutedCall();
                                self.cancelHideTasks();
                            }
                        }
                        self.alerts.onNotificationEvent(event);
                    }
                }
            }
            break;
        }
        default: {
            CallResult result = (CallResult) input;
            NativeCallSession self = owner;
            // A closed session ignores results; otherwise the primary button is shown only for
            // status 2 and hidden, keeping its space, for any other status.
            if (!self.closed) {
                self.views.ensureOngoingPage();
                CallLayoutHolder ongoingPage = self.views.ongoingPage;
                if (ongoingPage != null) {
                    int visibility = (result.status == 2) ? View.VISIBLE : View.INVISIBLE;
                    ((View) ongoingPage.primaryButton).setVisibility(visibility);
                }
                Exception exception = result.error;
                if (exception != null) {
                    self.reportError(exception);
                }
            }
            break;
        }
        }
    }

    public NotificationEventHandler(NativeCallSession owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
