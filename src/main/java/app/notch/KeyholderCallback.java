package app.notch;

import java.util.function.Consumer;

/**
 * Answer of an asynchronous step of the notch's present gate. Kind 8: the media session was
 * fetched; it is kept in NotchOverlay and the music preference is read next, and with no session
 * the answer is false.
 */
public final class KeyholderCallback implements Consumer {
    public final NotchPresentGate gate;
    public final ScheduledTask3 task;
    public final Consumer callback;
    public final int kind;

    public KeyholderCallback(NotchPresentGate gate, ScheduledTask3 task, Consumer callback, int kind) {
        this.gate = gate;
        this.task = task;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        if (kind != 8) {
            throw new IllegalStateException("Unknown kind " + kind);
        }
        NotchOverlay.mediaSession = value;
        if (value != null) {
            gate.queryMusicPreference(task, callback);
        } else {
            callback.accept(Boolean.FALSE);
        }
    }
}
