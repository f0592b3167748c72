/*
 * Handles a tap on one action button of a notification. From the button text, action title,
 * package and remote inputs it decides whether to copy a code, take a reply path, open the
 * notification route, or fire the action's PendingIntent. Most paths then remove or dismiss the
 * notification and click the clear button through the presenter. Nothing happens once the
 * presenter is closed, and exceptions from any path are swallowed.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import com.telrevia.cook.R;

public final class NotificationActionClickListener implements View.OnClickListener {
    public final SingleNotifPresenter controller;
    public final AccessibilityService service;
    public final TextView textView;
    public final Notification.Action action;
    public final String otp;
    public final NotificationItem notification;
    public final int mode;
    public final boolean removeAfter;

    public NotificationActionClickListener(SingleNotifPresenter controller, AccessibilityService service, TextView textView, Notification.Action action, String otp, NotificationItem notification, int mode, boolean removeAfter) {
        this.controller = controller;
        this.service = service;
        this.textView = textView;
        this.action = action;
        this.otp = otp;
        this.notification = notification;
        this.mode = mode;
        this.removeAfter = removeAfter;
    }

    @Override
    public final void onClick(View v) {
        AccessibilityService service = this.service;
        TextView textView = this.textView;
        SingleNotifPresenter controller = this.controller;
        SingleNotifPresenter.requireMainThread();
        if (!controller.closed) {
            NotchPresenter2 presenter = (NotchPresenter2) controller.controller;
            Notification.Action action = this.action;
            String otp = this.otp;
            NotificationItem notification = this.notification;
            int mode = this.mode;
            boolean removeAfter = this.removeAfter;
            presenter.getClass();
            RemoteInput[] remoteInputs = action.getRemoteInputs();
            // A null RemoteInput array and an empty one both count as having no inline input.
            boolean hasRemoteInputs = (remoteInputs == null || remoteInputs.length == 0) ? false : true;
            String title = String.valueOf(action.title);
            StatusBarNotification statusBarNotification = notification.notification;
            String packageName = statusBarNotification == null ? null : statusBarNotification.getPackageName();
            boolean isGmail = "com.google.android.gm".equals(packageName);
            boolean isMailApp = isGmail || "com.microsoft.office.outlook".equals(packageName);
            boolean isMuteAction = false;
            try {
                // A button whose text contains the localized copy label takes the copy path
                // whatever the action is. A null otp is treated as empty, and a code is copied
                // only when extraction finds one.
                if (SingleNotifPresenter.containsIgnoreCase(textView.getText().toString(), NotificationPlatform.getLocalizedStringByName(service, "copy"))) {
                    if (otp == null) {
                        otp = "";
                    }
                    String code = SingleNotifPresenter.extractOtpCode(otp);
                    if (code != null) {
                        controller.copyOtp(code);
                    }
                    controller.removeNotification(notification, true);
                    controller.clickButton(R.id.layoutClearSingleNotif);
                    presenter.scheduleRefresh();
                } else if (title.equals(NotificationPlatform.getLocalizedStringByName(service, "reply")) || (!isMailApp || mode != 1) ? title.equals(NotificationPlatform.getLocalizedStringByName(service, "reply")) || (!((!"com.whatsapp".equals(packageName) && !"com.whatsapp.w4b".equals(packageName)) || !title.equalsIgnoreCase("Message")) || hasRemoteInputs) : isMailApp) {
                    // Mail apps never get the reply box: their action intent is sent and the
                    // notification is removed at once.
                    if (isMailApp) {
                        SingleNotifPresenter.sendPendingIntent(service, action.actionIntent, true, true);
                        controller.removeNotification(notification, true);
                        controller.clickButton(R.id.layoutClearSingleNotif);
                        return;
                    }
                    controller.showReplyBox(service, action, notification);
                } else if (removeAfter) {
                    try {
                        NotificationSession host = presenter.host;
                        NotificationSession.requireMainThread();
                        CookUiHelper.openNotificationRoute(host.currentService());
                    } catch (Exception unused) {
                    }
                    controller.removeNotification(notification, true);
                    controller.clickButton(R.id.layoutClearSingleNotif);
                    presenter.scheduleRefresh();
                } else {
                    try {
                        // For a package name containing the dialer fragment, the intent is also
                        // sent directly, before the shared sendPendingIntent call below.
                        if (SingleNotifPresenter.containsIgnoreCase(packageName, "samsung.android.dialer")) {
                            PendingIntent actionIntent = action.actionIntent;
                            if (actionIntent != null) {
                                actionIntent.send(service, 0, null);
                            }
                        }
                    } catch (Exception unused2) {
                    }
                    isMuteAction = SingleNotifPresenter.isMuteText(title);
                    SingleNotifPresenter.sendPendingIntent(service, action.actionIntent, isMuteAction, false);
                    if (notification.notification != null) {
                        // Pending dismissals matching this notification are cancelled only when it
                        // wraps a StatusBarNotification.
                        presenter.host.pendingDismissals.cancelMatching(notification);
                    }
                    controller.clickButton(R.id.layoutClearSingleNotif);
                }
            } catch (Exception unused3) {
            }
            try {
                // Rechecking the title covers paths that never set isMuteAction. A mute-titled
                // action therefore triggers a refresh even from the copy or reply path, or after
                // an exception.
                if (isMuteAction || SingleNotifPresenter.isMuteText(title)) {
                    presenter.scheduleRefresh();
                }
            } catch (Exception unused4) {
            }
        }
    }
}
