/*
 * Produces data drawn from a notification for a stopwatch controller on demand, reading the
 * notification's texts through the controller's host accessibility service. Mode 0 returns a
 * LabelFlag that pairs the first text matching a time-with-seconds pattern with whether the
 * notification carries a known action; any other mode returns the extracted text list itself.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;

public final class NotificationLoader implements Producer {
    public final int mode;
    public final StatusBarNotification notification;
    public final StopwatchController owner;

    public NotificationLoader(StopwatchController stopwatchController, StatusBarNotification statusBarNotification, int i) {
        this.mode = i;
        this.owner = stopwatchController;
        this.notification = statusBarNotification;
    }

    @Override // app.notch.Producer
    public final Object acquire() {
        // Only 0 is a distinct mode; every other value takes the plain text-list branch.
        switch (this.mode) {
            case 0:
                AccessibilityService accessibilityService = this.owner.host.service;
                StatusBarNotification statusBarNotification = this.notification;
                ArrayList arrayListExtractTexts = NotificationText.extractTexts(accessibilityService, statusBarNotification);
                return new LabelFlag(NotificationText.findMatch(arrayListExtractTexts, NotificationText.timeWithSecondsPattern), StopwatchController.hasKnownAction(statusBarNotification));
            default:
                return NotificationText.extractTexts(this.owner.host.service, this.notification);
        }
    }
}
