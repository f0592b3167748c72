/*
 * Runnable that runs one of three steps for a notification handled by a MusicIslandController,
 * chosen by kind. Kind 0 marks the BindingHost as persistent, then chains a deferred action with a
 * NotificationRunnable. Kind 1 and any unknown kind post a new kind 2 task through the
 * BindingHost. Kind 2 records the notification key, then either binds text for the notification's
 * package or submits a dispatcher. The four-argument constructor always builds kind 2.
 */
package app.notch;

import android.service.notification.StatusBarNotification;

public final class NotificationTask implements Runnable {

    public final int kind;
    public final MusicIslandController manager;
    public final BindingHost callback;
    public final NotificationRecord5 notification;
    public final boolean flag;

    public NotificationTask(int kind, NotificationRecord5 notification, BindingHost callback, MusicIslandController manager, boolean flag) {
        this.kind = kind;
        this.manager = manager;
        this.callback = callback;
        this.notification = notification;
        this.flag = flag;
    }

    public NotificationTask(MusicIslandController manager, NotificationRecord5 notification, BindingHost callback, boolean flag) {
        this.kind = 2;
        this.manager = manager;
        this.notification = notification;
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                BindingHost callback = this.callback;
                MusicIslandController manager = this.manager;
                // The notification's source waits for the session it asks for: the session the
                // tracker selects takes it on (IslandEventConsumer kind 1) instead of cancelling it.
                callback.persistent = true;
                callback.chain(new DeferredMusicAction(20, callback, manager), new NotificationRunnable(0, this.notification, callback, manager, this.flag));
                break;
            }
            case 1:
            default: {
                BindingHost callback = this.callback;
                // Posts the kind 2 work through the BindingHost instead of running it here.
                callback.post(new NotificationTask(this.manager, this.notification, callback, this.flag));
                break;
            }
            case 2: {
                MusicIslandController manager = this.manager;
                NotificationRecord5 message = this.notification;
                BindingHost callback = this.callback;
                boolean flag = this.flag;
                NativeScene host = manager.host;
                // currentLabel is static, so every kind 2 run overwrites the one key that all
                // scenes share.
                NativeScene.currentLabel = ((StatusBarNotification) message.notification).getKey();
                String ownerPackage = host.touchOwner.currentPackageName();
                // Example: the touch owner is "a.b" and the notification comes from "c.d", so
                // bindText runs for "c.d" with CONTINUE_PARENT. An empty owner or a matching
                // package takes the submit path instead.
                if (!ownerPackage.isEmpty() && !ownerPackage.equals(((StatusBarNotification) message.notification).getPackageName())) {
                    manager.bindText(callback, ((StatusBarNotification) message.notification).getPackageName(), flag, ContinueMode.CONTINUE_PARENT);
                } else {
                    callback.submit(new ActionDispatcher(callback, 17, message), new NotificationConsumer3(manager, callback, message, flag, 6));
                }
                break;
            }
        }
    }
}
