package app.notch;

/**
 * A music step that waits until a published source holder is active (MusicIslandController
 * completeAll), then reports with no value. Kind 0 waits before publishing artwork, kind 1 before
 * applying icons; both wait the same way.
 */
public final class SourceWaiter implements ServiceTaskBase {
    public final int kind;
    public final MusicIslandController owner;
    public final MediaSessionHolder holder;

    public SourceWaiter(MusicIslandController owner, MediaSessionHolder holder, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final Cancelable dispatch(ResultCallback12 callback) {
        MusicIslandController.ensureMainThread();
        return MusicIslandController.addCompletionListener(this.holder, callback);
    }
}
