/*
 * Result callback for one MusicScene async step, chosen by kind: 0 appear, 1 fade, any other value
 * blink. Each kind asserts the main thread, sets the shared completed flag, and clears its task
 * field on the scene. It then ignores the result if the scene can no longer show or is inactive,
 * or if requestId no longer matches the scene's token. Appear success builds a NotchBinder
 * overlay, starts rotation and shows; fade always finishes; blink either logs a failure or starts
 * a new request.
 */
package app.notch;

public final class TaskCallback implements ResultCallback12 {
    public final int kind;
    public final MusicScene owner;
    public final boolean[] completed;
    public final long requestId;

    public TaskCallback(MusicScene musicScene, boolean[] completed, long requestId, int kind) {
        this.kind = kind;
        this.owner = musicScene;
        this.completed = completed;
        this.requestId = requestId;
    }

    @Override
    public final void onResult(Object object, Exception exception) {
        int n = this.kind;
        MusicScene musicScene = this.owner;
        switch (n) {
            case 0: {
                MusicScene.checkMainThread();
                // The flag is set before the stale checks, so it records delivery even when the
                // result is then ignored.
                this.completed[0] = true;
                musicScene.appearTask = null;
                if (!musicScene.canShow()) return;
                // A newer request changes the token, so for example a late result for request 4
                // after the token moved to 5 does nothing.
                if (this.requestId != musicScene.token) return;
                if (exception != null) {
                    musicScene.finish(exception);
                    return;
                }
                musicScene.resumed = true;
                NotchBinder notchBinder = new NotchBinder((NativeScene) musicScene.scene, musicScene.layout, musicScene);
                musicScene.overlay = notchBinder;
                musicScene.scene.musicOwner.startRotation(false);
                musicScene.show(this.requestId);
                return;
            }
            case 1: {
                MusicScene.checkMainThread();
                this.completed[0] = true;
                musicScene.fadeTask = null;
                if (!musicScene.canShow()) return;
                if (this.requestId != musicScene.token) return;
                // The exception passes through unchanged, so success finishes with null.
                musicScene.finish(exception);
                return;
            }
            default: {
                MusicScene.checkMainThread();
                this.completed[0] = true;
                musicScene.blinkTask = null;
                // Blink checks isActive rather than canShow, and its failures are only logged
                // instead of finishing the scene.
                if (!musicScene.isActive()) return;
                if (this.requestId != musicScene.token) return;
                if (exception != null) {
                    musicScene.scene.logActionFailure(exception);
                    return;
                }
                musicScene.startRequest(new MusicSceneCallback(musicScene, 2));
            }
        }
    }
}
