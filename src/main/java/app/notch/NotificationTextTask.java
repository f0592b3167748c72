/*
 * Runnable whose behaviour is chosen by type. For type 0, once the owner is ready, it renders the
 * notification's remote views, collects their text and posts the resulting code to the owner as an
 * ActionTask2 on the manager's main handler. If the owner is not ready, it posts a type 1 task
 * instead. Any type other than 0 cancels the owner.
 */
package app.notch;

import android.app.Notification;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Iterator;

public final class NotificationTextTask implements Runnable {
    public final int type;
    public final DelayedRunnable3 owner;

    public NotificationTextTask(DelayedRunnable3 owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                DelayedRunnable3 delayedRunnable3 = this.owner;
                boolean isReady = delayedRunnable3.isReady();
                VoipManager voipManager = delayedRunnable3.manager;
                if (!isReady) {
                    // The reposted type 1 task falls into the default branch, so an owner that is
                    // not ready ends up cancelled, and the cancel runs on the main handler.
                    voipManager.mainHandler.post(new NotificationTextTask(delayedRunnable3, 1));
                    return;
                }
                Object filter = delayedRunnable3.filter;
                Context context = voipManager.context;
                StatusBarNotification statusBarNotification = delayedRunnable3.payload.notification;
                // The owner's filter must be a CallNotificationTracker; any other type throws
                // ClassCastException here.
                CallNotificationTracker callNotificationTracker = (CallNotificationTracker) ((NotificationFilter4) filter);
                // Result code: 2 when not tracked, 3 when the first time-like text is "00:01", else 1
                int result = 2;
                if (callNotificationTracker.isDuplicate(statusBarNotification)) {
                    Notification notification = statusBarNotification.getNotification();
                    // The expanded view is preferred, with the standard content view as the
                    // fallback. If both are null, no text is collected, and a tracked notification
                    // ends with code 1.
                    RemoteViews remoteViews = notification.bigContentView;
                    if (remoteViews == null) {
                        remoteViews = notification.contentView;
                    }
                    ArrayList arrayList = new ArrayList();
                    if (remoteViews != null) {
                        try {
                            // The remote views are inflated into a throwaway FrameLayout only to
                            // read their text. An inflation failure is printed and leaves the list
                            // empty.
                            CallNotificationTracker.collectText(remoteViews.apply(context, new FrameLayout(context)), arrayList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Checked again after inflation; if isDuplicate now returns false, the code
                    // stays 2.
                    if (callNotificationTracker.isDuplicate(statusBarNotification)) {
                        result = 1;
                        Iterator it = arrayList.iterator();
                        while (it.hasNext()) {
                            String text = (String) it.next();
                            int length = text.length();
                            // Both ends are trimmed by hand, treating Java whitespace and Unicode
                            // space characters such as the no-break space as blank, which
                            // String.trim would not do. For example, a text of a no-break space,
                            // then "00:01", then a space trims to "00:01".
                            int i = 0;
                            while (i < length) {
                                char charAt = text.charAt(i);
                                if (!Character.isWhitespace(charAt) && !Character.isSpaceChar(charAt)) {
                                    break;
                                }
                                i++;
                            }
                            while (length > i) {
                                char trailingChar = text.charAt(length - 1);
                                if (!Character.isWhitespace(trailingChar) && !Character.isSpaceChar(trailingChar)) {
                                    break;
                                }
                                length--;
                            }
                            // Only the first text matching TIME_PATTERN decides: "00:01" gives 3,
                            // any other match keeps 1, and later texts are not examined.
                            if (CallNotificationTracker.TIME_PATTERN.matcher(text.substring(i, length)).matches()) {
                                if ("00:01".equals(text.substring(i, length))) {
                                    result = 3;
                                }
                                break;
                            }
                        }
                    }
                }
                voipManager.mainHandler.post(new ActionTask2(delayedRunnable3, result, 5));
                return;
            default:
                this.owner.cancel();
                return;
        }
    }
}
