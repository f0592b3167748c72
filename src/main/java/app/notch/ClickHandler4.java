package app.notch;

import android.app.PendingIntent;
import android.content.Context;
import android.telecom.TelecomManager;
import android.view.View;

/**
 * Taps on the native call pages. Kind 0 is the incoming receive button, 1 the incoming cut
 * button, 2 the incoming background, 3 the ongoing cut button, 4 the ongoing speaker button,
 * 5 the ongoing background, 6 and 7 the small ongoing cut card and icon.
 */
public final class ClickHandler4 implements View.OnClickListener {
    public final NativeCallSession owner;
    public final int kind;

    public ClickHandler4(NativeCallSession owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        NativeCallSession session = this.owner;
        if (!session.isActive()) {
            return;
        }
        switch (this.kind) {
            case 0:
                answerCall(session);
                return;
            case 2:
            case 5:
                // The backgrounds open the system in-call screen.
                LaunchResult result = session.telecom.showInCallScreen(false);
                if (result.error != null) {
                    session.reportError(result.error);
                }
                return;
            case 4:
                pressTrackedAction(session);
                return;
            default:
                session.endCall();
                return;
        }
    }

    public static void answerCall(NativeCallSession session) {
        LaunchResult result = session.telecom.checkCallPermission();
        if (result != null) {
            return;
        }
        try {
            TelecomManager manager = ((Context) session.telecom.primary).getSystemService(TelecomManager.class);
            if (manager != null) {
                manager.acceptRingingCall();
            }
        } catch (Exception error) {
            session.reportError(error);
        }
    }

    /**
     * Sends the action the call notification offers for the speaker button: its action intent, or
     * a tap on the button found in its custom layout.
     */
    public static void pressTrackedAction(NativeCallSession session) {
        NotificationDismissController alerts = session.alerts;
        if (!alerts.hasPendingDismiss()) {
            return;
        }
        try {
            if (alerts.handler instanceof PendingIntent) {
                ((PendingIntent) alerts.handler).send();
            } else if (alerts.dismissals instanceof View) {
                ((View) alerts.dismissals).performClick();
            }
        } catch (Exception error) {
            session.reportError(error);
        }
    }
}
