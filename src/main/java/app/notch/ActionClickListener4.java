/*
 * Turns a tap into one of two single-notification actions, picked by the mode given at
 * construction. Mode 0 opens the content intent of the current notification item, then queues a
 * deferred task for that item on the controller's main handler. Any other mode clears all
 * notifications. Both modes do nothing while the controller reports itself inactive.
 */
package app.notch;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.view.View;

public final class ActionClickListener4 implements View.OnClickListener {
    public final SingleNotifController controller;
    public final int mode;

    public ActionClickListener4(SingleNotifController controller, Context context, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 selects the open-and-dispatch path; every other mode value falls through to the
        // clear-all branch.
        switch (mode) {
            case 0: {
                SingleNotifController single = this.controller;
                if (!single.isActive()) {
                    return;
                }
                NotificationController controller = single.controller;
                NotificationItem item = controller.host.notifState.currentItem;
                if (item == null) {
                    return;
                }
                // Runs before the presenter check and the launch, so updates resume even when
                // launching fails.
                controller.setUpdatesPaused(false);
                // An exception from checkPresenter or from launching is logged and swallowed, so
                // the deferred task below is still queued.
                try {
                    single.checkPresenter();
                    StatusBarNotification notification = item.notification;
                    if (notification != null) {
                        Notification notif = notification.getNotification();
                        // Stays null when the item has no Notification or no content intent, and
                        // then nothing is launched.
                        PendingIntent intent = null;
                        if (notif != null) intent = notif.contentIntent;
                        if (intent != null) single.launchPendingIntent(intent);
                    }
                } catch (Exception error) {
                    controller.logFailure(error);
                }
                DispatchRunnable3 runnable = new DispatchRunnable3(single, 0, new DeferredViewTask(single, 3, item));
                // The runnable is recorded in callbacks before posting, so the controller holds it
                // while it waits in the queue.
                single.callbacks.add(runnable);
                // A zero delay still queues the runnable instead of running it inline inside this
                // click.
                single.mainHandler.postDelayed(runnable, 0L);
                return;
            }
            default: {
                SingleNotifController single = this.controller;
                if (!single.isActive()) return;
                single.clearAll();
                return;
            }
        }
    }
}
