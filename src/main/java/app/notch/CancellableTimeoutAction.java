/*
 * Cancel handle that acts only while its generation still equals the owner's current token, so a
 * handle from an earlier session does nothing. Modes 0 and 1 both hide the music scene; any other
 * mode tears down a pending weather opening.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class CancellableTimeoutAction implements Cancelable {
    public final int mode;
    public final Object owner;
    /**
     * Captured at creation and compared, never updated, on cancel.
     */
    public final long generation;

    public CancellableTimeoutAction(int i, long j, Object obj) {
        this.mode = i;
        this.owner = obj;
        this.generation = j;
    }

    @Override // app.notch.Cancelable
    public final void cancel() {
        switch (this.mode) {
            case 0:
                MusicScene scene = (MusicScene) this.owner;
                scene.getClass();
                MusicScene.checkMainThread();
                if (this.generation == scene.token) {
                    scene.hide(true);
                }
                return;
            case 1:
                MusicScene scene2 = (MusicScene) this.owner;
                scene2.getClass();
                MusicScene.checkMainThread();
                if (this.generation == scene2.token) {
                    scene2.hide(true);
                }
                return;
            default:
                ExpandedWeatherOwner mapOwner = (ExpandedWeatherOwner) this.owner;
                mapOwner.getClass();
                ExpandedWeatherOwner.assertMainThread();
                if (this.generation == mapOwner.generation) {
                    // Motion is cancelled first, then the pending callback fails with a
                    // CancellationException, and the dismiss comes last.
                    mapOwner.cancelMotion(mapOwner.sessionId);
                    mapOwner.failPendingCallback(new CancellationException("Weather opening cancelled"));
                    mapOwner.dismiss(true);
                    return;
                }
                return;
        }
    }
}
