/*
 * Runs one of four actions chosen by kind, with the four untyped fields meaning different things
 * for each. Kind 0 closes a menu provider and performs a submenu item's action. Kind 1 completes
 * an async task holder, kind 2 notifies a request listener and posts a follow-up, and any other
 * kind submits two callbacks to a recording task.
 */
package app.notch;

import android.service.notification.StatusBarNotification;

import java.util.function.Consumer;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object payload;
    public final Object extra;
    public final Object extraData;

    public DispatchTask(Object a, Object b, Object c, Object d, int kind) {
        this.kind = kind;
        this.owner = a;
        this.payload = b;
        this.extra = c;
        this.extraData = d;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                TripleHolder moreViewHolder = (TripleHolder) payload;
                if (moreViewHolder != null) {
                    // shouldCloseImmediately is true only during this close call and is reset
                    // right after it.
                    NotifController notifController = (NotifController) owner;
                    ((LayoutListenerHolder) notifController.target).shouldCloseImmediately = true;
                    moreViewHolder.provider.close(false);
                    ((LayoutListenerHolder) notifController.target).shouldCloseImmediately = false;
                }
                MenuItemImpl menuItem2 = (MenuItemImpl) extra;
                // The item action runs only for an enabled item that has a submenu, whether or not
                // a holder was present.
                if (menuItem2.isEnabled() && menuItem2.hasSubMenu()) {
                    ((MenuBuilder) extraData).performItemAction(menuItem2, null, 4);
                }
            }
            case 1 -> {
                // The task removes itself from the pending set under that set's lock before any
                // other step, even when the holder is no longer active.
                synchronized (((AsyncTaskHolder) owner).pendingTasks) {
                    ((AsyncTaskHolder) owner).pendingTasks.remove(this);
                }
                if (((AsyncTaskHolder) owner).isActive()) {
                    Exception exception = (Exception) payload;
                    // A stored exception completes the holder with that error; otherwise the
                    // consumer gets extraData, and anything it throws also completes the holder
                    // with an error.
                    if (exception != null) {
                        ((AsyncTaskHolder) owner).complete(null, exception);
                    } else {
                        try {
                            ((Consumer) extra).accept(extraData);
                        } catch (Exception error) {
                            ((AsyncTaskHolder) owner).complete(null, error);
                        }
                    }
                }
            }
            case 2 -> {
                RequestScheduler requestScheduler = (RequestScheduler) owner;
                try {
                    TimedRequest cancelableTask = (TimedRequest) payload;
                    ResultCallback2 resultCallback2 = cancelableTask.listener;
                    if (resultCallback2 != null) {
                        resultCallback2.onResult(cancelableTask, (TaskState) extra, extraData);
                    }
                } catch (Throwable error) {
                    // a failing listener is ignored; the follow-up below is posted either way
                }
                // The follow-up runnable is posted to the scheduler's timer after the listener
                // call, whether that call finished or threw.
                requestScheduler.timer.post(new MultiTaskRunnable(this, 1));
            }
            default -> {
                RecordingTask recordingTask = (RecordingTask) payload;
                StatusBarNotification statusBarNotification = (StatusBarNotification) extra;
                // The two callbacks get this task, the recording task and either the notification
                // or the int array.
                recordingTask.submit(
                        new MediaInfoProvider(this, statusBarNotification, recordingTask, 13),
                        new DispatchConsumer(this, (int[]) extraData, recordingTask, 27));
            }
        }
    }
}
