package app.notch;

import java.util.concurrent.CancellationException;

/**
 * The scene's completion of a scheduled step (kind 0: the music launch posted by
 * MusicLaunchSupplier). A cancellation counts as a normal end; any other failure is logged on the
 * scene.
 */
public final class SceneCallback implements ResultCallback12 {
    public final NativeScene scene;
    public final int kind;

    public SceneCallback(NativeScene scene, int kind) {
        this.scene = scene;
        this.kind = kind;
    }

    @Override
    public final void onResult(Object result, Exception error) {
        if (error != null && !(error instanceof CancellationException)) {
            scene.logActionFailure(error);
        }
    }
}
