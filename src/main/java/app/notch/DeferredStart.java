package app.notch;

/**
 * Result of a music step that captured the scene's token. Stale results (the token moved on) are
 * ignored. Kind 0 ends the live opening: on success the page that show() built stays open and goes
 * on to its end state, on failure the pending caller hears it. Kinds 1 (expanded page) and 2 (page
 * after a request) hand the result to the pending caller.
 */
public final class DeferredStart implements ResultCallback12 {
    public final MusicScene scene;
    public final long generation;
    public final int kind;

    public DeferredStart(MusicScene scene, long generation, int kind) {
        this.scene = scene;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public final void onResult(Object result, Exception error) {
        MusicScene.checkMainThread();
        if (scene.token != generation) return;
        if (kind == 0) {
            if (!scene.isActive()) return;
            scene.pendingAction = null;
            if (error != null) {
                scene.finish(error);
            }
            return;
        }
        scene.finish(error);
    }
}
