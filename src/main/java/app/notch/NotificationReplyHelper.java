package app.notch;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * The inline reply of a multi-notification card: it is open while the card's notification
 * session is bound, and sends the typed text through the notification action's remote inputs.
 */
public final class NotificationReplyHelper {
    public final NotchFeatureHelper feature;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Tasks posted by schedule that have not run yet; each removes itself when it runs. */
    public final ArrayList pendingTasks = new ArrayList();

    public NotificationReplyHelper(NotchFeatureHelper feature) {
        this.feature = feature;
    }

    public boolean isReady() {
        return feature.controller.isBound();
    }

    /** Still ready, and the card still shows the notification the reply was opened for. */
    public boolean canReply(MultiItemHolder holder, NotificationItem item) {
        return isReady() && holder.item == item;
    }

    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    /** Posts task on the main handler; when its time comes it runs only if still ready (TaskRunnable4 kind 14). */
    public void schedule(Runnable task, long delayMillis) {
        TaskRunnable4 wrapped = new TaskRunnable4(this, 14, task);
        pendingTasks.add(wrapped);
        handler.postDelayed(wrapped, delayMillis);
    }

    /** Fills every remote input of action with text and sends its intent; false when it cannot be sent. */
    public boolean sendReply(Notification.Action action, String text) {
        PendingIntent target = action.actionIntent;
        Context context = feature.controller.currentService();
        if (target == null || context == null) return false;
        RemoteInput[] inputs = action.getRemoteInputs();
        Intent intent = new Intent();
        if (inputs != null && inputs.length > 0) {
            Bundle results = new Bundle();
            for (RemoteInput input : inputs) {
                results.putCharSequence(input.getResultKey(), text);
            }
            RemoteInput.addResultsToIntent(inputs, intent, results);
        }
        try {
            target.send(context, 0, intent);
            return true;
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
    }
}
