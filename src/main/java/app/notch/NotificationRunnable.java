package app.notch;

import java.util.function.Consumer;

/**
 * Takes the music state computed for a notification (DeferredMusicAction step 20). A state that
 * came back empty is computed again, up to MAX_ATTEMPTS times in all (PhotoLoadTask queues the next
 * attempt); otherwise the notification goes on as the cached path does, through NotificationTask
 * kind 2.
 */
public final class NotificationRunnable implements Consumer {
    public static final int MAX_ATTEMPTS = 3;

    public final int index;
    public final NotificationRecord5 notification;
    public final BindingHost callback;
    public final MusicIslandController manager;
    public final boolean flag;

    public NotificationRunnable(int index, NotificationRecord5 notification, BindingHost callback,
                                MusicIslandController manager, boolean flag) {
        this.index = index;
        this.notification = notification;
        this.callback = callback;
        this.manager = manager;
        this.flag = flag;
    }

    @Override
    public final void accept(Object state) {
        if (state == null && this.index + 1 < MAX_ATTEMPTS) {
            this.callback.post(new PhotoLoadTask(this.index, this.notification, this.callback, this.manager, this.flag));
            return;
        }
        this.callback.post(new NotificationTask(this.manager, this.notification, this.callback, this.flag));
    }
}
