package app.notch;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Build;

import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

/**
 * Kinds 0–2 expect a RecordingTask and subscribe with matching source and consumer kinds. Any
 * other kind expects an Exception.
 */
public final class ActionConsumer implements Consumer {
    public final int kind;
    public final RecordingOwner owner;

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int i = this.kind;
        if (i == 0) {
            final RecordingOwner voiceRecordPanel = this.owner;
            RecordingTask task = (RecordingTask) obj;
            voiceRecordPanel.getClass();
            task.subscribe(new RecordingSource(voiceRecordPanel, task, 4), new ActionConsumer6(voiceRecordPanel, task, 2));
        } else if (i == 1) {
            final RecordingOwner voiceRecordPanel2 = this.owner;
            RecordingTask task2 = (RecordingTask) obj;
            // When the lock is pending and installed, recording stops through its stop clicks.
            // Otherwise the notification action's intent is fired.
            if (voiceRecordPanel2.lock.pendingRefresh && voiceRecordPanel2.lock.updating) {
                voiceRecordPanel2.lock.performStopClicks();
                voiceRecordPanel2.cancelPending();
            } else {
                voiceRecordPanel2.cancelPending();
                NotifActionHandler speechRecognizer = voiceRecordPanel2.speechRecognizer;
                Notification.Action finalAction = voiceRecordPanel2.action;
                // Throws before subscribing, so a retired recognizer leaves task2 without a
                // subscription.
                if (!speechRecognizer.isActive.getAsBoolean()) {
                    throw new CancellationException("Recording transport retired");
                }
                // A null action or intent sends nothing but still subscribes.
                PendingIntent sayItHardIntent = finalAction == null ? null : finalAction.actionIntent;
                if (sayItHardIntent != null) {
                    // API 34 and above go through launchFallback. Older versions send directly and
                    // pass send failures to onError instead of throwing.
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
            task2.subscribe(new RecordingSource(voiceRecordPanel2, task2, 1), new ActionConsumer6(voiceRecordPanel2, task2, 0));
        } else if (i == 2) {
            final RecordingOwner voiceRecordPanel3 = this.owner;
            RecordingTask task3 = (RecordingTask) obj;
            voiceRecordPanel3.getClass();
            task3.subscribe(new RecordingSource(voiceRecordPanel3, task3, 2), new ActionConsumer6(voiceRecordPanel3, task3, 1));
        } else {
            Exception e2 = (Exception) obj;
            RecordingOwner voiceRecordPanel4 = this.owner;
            voiceRecordPanel4.getClass();
            // A failure while stopping animations is attached as suppressed, so the original error
            // still reaches onFailure.
            try {
                voiceRecordPanel4.stopAnimations();
            } catch (RuntimeException e3) {
                e2.addSuppressed(e3);
            }
            voiceRecordPanel4.host.logActionFailure(e2);
        }
    }

    public ActionConsumer(RecordingOwner voiceRecordPanelIn, int kindIn) {
        this.kind = kindIn;
        this.owner = voiceRecordPanelIn;
    }
}
