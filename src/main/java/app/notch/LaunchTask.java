package app.notch;

import android.app.PendingIntent;

/**
 * The allowed step of a tap on the VoIP call overlay: a tap on the layout opens the call's app,
 * the primary button answers, any other button declines (incoming) or hangs up; then the
 * continuation ends.
 */
public final class LaunchTask implements Runnable {
    public final CallOverlayController owner;
    public final boolean open;
    public final CallEvent event;
    public final boolean primary;
    public final VoipContinuation continuation;

    public LaunchTask(CallOverlayController owner, boolean open, CallEvent event, boolean primary, VoipContinuation continuation) {
        this.owner = owner;
        this.open = open;
        this.event = event;
        this.primary = primary;
        this.continuation = continuation;
    }

    private static PendingIntent first(PendingIntent... intents) {
        for (PendingIntent intent : intents) {
            if (intent != null) {
                return intent;
            }
        }
        return null;
    }

    @Override
    public void run() {
        CallOverlayController.requireMainThread();
        NotificationViews info = event.info;
        PendingIntent intent;
        if (open) {
            intent = info.contentIntent;
        } else if (primary) {
            intent = first(info.answerIntent, info.acceptIntent, info.primaryIntent, info.firstActionIntent);
        } else if (owner.phase == VoipState.INCOMING) {
            intent = first(info.declineIntent, info.secondaryIntent, info.secondActionIntent);
        } else {
            intent = first(info.hangUpIntent, info.declineIntent, info.secondaryIntent, info.secondActionIntent);
        }
        if (intent == null) {
            continuation.fail(new IllegalStateException("No call action for this tap"));
            return;
        }
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            continuation.fail(e);
            return;
        }
        continuation.fail(null);
    }
}
