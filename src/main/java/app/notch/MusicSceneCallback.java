/*
 * Reports failures of a MusicScene call to its scene's error handler. Every kind runs the same
 * branch: the result value is never read, and a null error or a CancellationException ends the
 * call with nothing done.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class MusicSceneCallback implements CallCallback {
    public final int kind;
    public final MusicScene scene;

    public MusicSceneCallback(MusicScene scene, int kind) {
        this.kind = kind;
        this.scene = scene;
    }

    @Override
    public final void onResult(Object value, Exception error) {
        switch (this.kind) {
            case 0:
                MusicScene musicScene = this.scene;
                // Cancellation is treated as a normal end, so only other failures reach
                // handleError.
                if (error != null && !(error instanceof CancellationException)) {
                    musicScene.scene.handleError(error);
                    return;
                }
                return;
            case 1:
                MusicScene musicScene2 = this.scene;
                if (error != null && !(error instanceof CancellationException)) {
                    musicScene2.scene.handleError(error);
                    return;
                }
                return;
            case 2:
                MusicScene musicScene3 = this.scene;
                if (error != null && !(error instanceof CancellationException)) {
                    musicScene3.scene.handleError(error);
                    return;
                }
                return;
            default:
                MusicScene musicScene4 = this.scene;
                if (error != null && !(error instanceof CancellationException)) {
                    musicScene4.scene.handleError(error);
                    return;
                }
                return;
        }
    }
}
