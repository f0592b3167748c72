package app.notch;

import android.os.SystemClock;
import android.widget.TextView;

/**
 * The call session's posted timers. Kind 0 re-runs prepareCall 6 s after an outgoing call
 * starts; kind 1 re-runs it 500 ms after an incoming call is marked; kind 2 ends an incoming call
 * still unanswered after 35 s as missed; kind 3 is the 1 s duration tick.
 */
public final class CallTimeout implements Runnable {
    public final NativeCallSession host;
    public final int kind;

    public CallTimeout(NativeCallSession host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void run() {
        NativeCallSession session = this.host;
        if (!session.isActive()) {
            return;
        }
        switch (kind) {
            case 0:
                session.prepareCall();
                return;
            case 1:
                if (session.incomingCall && !session.connected) {
                    session.prepareCall();
                }
                return;
            case 2:
                if (session.incomingCall && !session.connected) {
                    session.endCurrentCall(false, true, new CompletionCallback4(session, 1));
                }
                return;
            default: {
                if (session.timerStartTime == 0L) {
                    return;
                }
                long elapsed = SystemClock.elapsedRealtime() - session.timerStartTime;
                session.durationSeconds = elapsed / 1000L;
                String text = NativeCallSession.formatDuration(elapsed);
                session.views.ongoingDuration.setText(text);
                CallLayoutHolder ongoingPage = session.views.ongoingPage;
                if (ongoingPage != null) {
                    ((TextView) ongoingPage.textView).setText(text);
                }
                session.postTask(this, 1000L);
                return;
            }
        }
    }
}
