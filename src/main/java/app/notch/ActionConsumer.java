/*
 * Dispatches one of four behaviours, chosen by kind, when a value is accepted. Kinds 0, 1 and 2
 * take a RecordingTask and subscribe to it with a RecordingSource and ActionConsumer6 pair built
 * from the same owner. Any other kind takes an Exception and reports it. Kind 1 also settles the
 * owner's pending state and may fire the owner's notification action before it subscribes.
 */
package app.notch;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Build;

import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

public final class ActionConsumer implements Consumer {
    public final int kind;
    public final RecordingOwner owner;

    @Override // java.util.function.Consumer
    public final void accept(Object value) {
        int kind = this.kind;
        if (kind == 0) {
            final RecordingOwner recordingOwner = this.owner;
            RecordingTask task = (RecordingTask) value;
            // getClass() is called only for its side effect: it throws NullPointerException when
            // the owner is null, before anything is subscribed.
            recordingOwner.getClass();
            task.subscribe(new RecordingSource(recordingOwner, task, 4), new ActionConsumer6(recordingOwner, task, 2));
        } else if (kind == 1) {
            final RecordingOwner recordingOwner = this.owner;
            RecordingTask task = (RecordingTask) value;
            // When a refresh is pending during an update, stop clicks are performed and no action
            // intent is sent; otherwise the action path below runs. Both paths cancel pending work
            // and end in the same subscription.
            if (recordingOwner.lock.pendingRefresh && recordingOwner.lock.updating) {
                recordingOwner.lock.performStopClicks();
                recordingOwner.cancelPending();
            } else {
                recordingOwner.cancelPending();
                NotifActionHandler speechRecognizer = recordingOwner.speechRecognizer;
                Notification.Action finalAction = recordingOwner.action;
                // Throws before subscribing, so a retired recognizer leaves task without a
                // subscription.
                if (!speechRecognizer.isActive.getAsBoolean()) {
                    throw new CancellationException("Recording transport retired");
                }
                // A missing action or a missing intent skips sending entirely, but the task is
                // still subscribed afterwards.
                PendingIntent sayItHardIntent = finalAction == null ? null : finalAction.actionIntent;
                if (sayItHardIntent != null) {
                    // From API 34 the recognizer's launchFallback sends the intent; older releases
                    // send it directly, and a send failure goes to onError instead of escaping
                    // accept.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        speechRecognizer.launchFallback(sayItHardIntent);
                    } else {
                        try {
                            sayItHardIntent.send(speechRecognizer.context, 0, null);
                        } catch (Exception e) {
                            speechRecognizer.onError.accept(e);
                        }
                    }
                }
            }
            task.subscribe(new RecordingSource(recordingOwner, task, 1), new ActionConsumer6(recordingOwner, task, 0));
        } else if (kind == 2) {
            final RecordingOwner recordingOwner = this.owner;
            RecordingTask task = (RecordingTask) value;
            recordingOwner.getClass();
            task.subscribe(new RecordingSource(recordingOwner, task, 2), new ActionConsumer6(recordingOwner, task, 1));
        } else {
            // Any kind other than 0, 1 or 2 lands here, so value must be an Exception or the cast
            // throws.
            Exception error = (Exception) value;
            RecordingOwner recordingOwner = this.owner;
            recordingOwner.getClass();
            try {
                recordingOwner.stopAnimations();
            } catch (RuntimeException stopFailure) {
                error.addSuppressed(stopFailure);
            }
            recordingOwner.host.logActionFailure(error);
        }
    }

    public ActionConsumer(RecordingOwner recordingOwner, int kind) {
        this.kind = kind;
        this.owner = recordingOwner;
    }
}
