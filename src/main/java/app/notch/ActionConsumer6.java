/*
 * Consumer whose mode, fixed at construction, chooses what happens on accept. Mode 0 and every
 * value other than 0 or 1 hand the completer to the owner's runWhenIdle, each with a
 * NullCallbackRunnable tagged 0 or 1. Mode 1 fires the owner's content intent and then fails the
 * completer. The accepted value is ignored in every mode.
 */
package app.notch;

import android.app.PendingIntent;
import android.os.Build;

import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

public final class ActionConsumer6 implements Consumer {
    public final int mode;
    public final RecordingOwner owner;
    public final RecordingTask completer;

    public ActionConsumer6(RecordingOwner owner, RecordingTask completer, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.completer = completer;
    }

    @Override
    public final void accept(Object o) {
        switch (mode) {
            case 0:
                RecordingOwner ref = this.owner;
                RecordingTask task = this.completer;
                ref.runWhenIdle(task, new NullCallbackRunnable(task, 0));
                return;
            case 1:
                RecordingOwner owner1 = this.owner;
                NotifActionHandler recognizer = owner1.speechRecognizer;
                PendingIntent intent = owner1.contentIntent;
                // This check comes before the intent is touched, so a retired recognizer aborts
                // with CancellationException and the completer is not failed on this path.
                if (!recognizer.isActive.getAsBoolean()) {
                    throw new CancellationException("Recording transport retired");
                }
                if (intent != null) {
                    // On API 34 and above the intent goes to launchFallback instead of being sent
                    // directly. Below that, a cancelled PendingIntent is handed to onError rather
                    // than thrown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        recognizer.launchFallback(intent);
                    } else {
                        try {
                            intent.send();
                        } catch (PendingIntent.CanceledException ex) {
                            recognizer.onError.accept(ex);
                        }
                    }
                }
                // This line runs whether the intent was absent, sent or cancelled, so an active
                // recognizer always ends with the completer failed with null.
                completer.fail(null);
                return;
            default:
                RecordingOwner ref2 = this.owner;
                RecordingTask task2 = this.completer;
                ref2.runWhenIdle(task2, new NullCallbackRunnable(task2, 1));
                return;
        }
    }
}
