package app.notch;

import java.util.function.Consumer;

/**
 * Consumer for the two stages of the music island's show decision:
 * kind 0 receives the playback check, any other kind the scan result.
 */
public final class DecisionConsumer implements Consumer {
    public final int kind;
    public final MusicIslandController target;
    public final Boolean flag;
    public final SessionRunnable callback;
    public final BindingHost session;

    public DecisionConsumer(
        MusicIslandController target,
        BindingHost session,
        Boolean flag,
        SessionRunnable callback,
        int kind
    ) {
        this.kind = kind;
        this.target = target;
        this.session = session;
        this.flag = flag;
        this.callback = callback;
    }

    /**
     * The cast depends on kind: 0 expects a Boolean, any other kind a MusicSnapshot.
     */
    @Override public final void accept(Object result) {
        switch (kind) {
            case 0: {
                Boolean playing = (Boolean) result;
                // Null and false both fall back to the default island.
                if (!Boolean.TRUE.equals(playing)) {
                    target.scheduleShow(session, flag, callback);
                } else {
                    // A playing result moves to the second stage, whose consumer has kind 1.
                    session.submit(
                        new MediaSessionSupplier(target, 9),
                        new DecisionConsumer(target, session, flag, callback, 1)
                    );
                }
                return;
            }
            default: {
                MusicSnapshot scan = (MusicSnapshot) result;
                if (!scan.playing) {
                    target.scheduleShow(session, flag, callback);
                } else {
                    // A match starts a further scan that finishes in ResultDispatcher3 kind 10.
                    session.chain(
                        new DeferredMusicAction(13, session, target),
                        false,
                        false,
                        new ResultDispatcher3(target, session, flag, callback, scan, 10)
                    );
                }
                return;
            }
        }
    }
}
