package app.notch;

import android.os.CancellationSignal;

/**
 * One finished call, written to the session's CallHistoryStore on the session's record executor.
 * Cancelling signal (the session closing) skips a record still queued.
 */
public final class CallRecord implements Runnable {
    public final NativeCallSession session;
    public final String type;
    public final String number;
    public final String name;
    public final String time;
    public final String duration;
    public final CancellationSignal signal = new CancellationSignal();

    public CallRecord(NativeCallSession session, String type, String number, String name, String time, String duration) {
        this.session = session;
        this.type = type;
        this.number = number;
        this.name = name;
        this.time = time;
        this.duration = duration;
    }

    @Override
    public void run() {
        try {
            if (!signal.isCanceled() && session.services != null) {
                session.services.insert(type, number, name, time, duration);
            }
        } catch (Exception e) {
            session.mainHandler.post(() -> session.reportError(e));
        } finally {
            synchronized (session.savedRecords) {
                session.savedRecords.remove(this);
            }
        }
    }
}
