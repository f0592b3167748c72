/*
 * Forwards playback state from one MediaController to its tracker, but only while this controller
 * and callback are still the tracker's current pair. When the session is destroyed, it moves the
 * tracker to no controller. The shared AtomicBoolean marks the session destroyed, so later state
 * updates are dropped. Listener failures during teardown are attached to the recorded error as
 * suppressed exceptions.
 */
package app.notch;

import android.media.session.MediaController;
import android.media.session.PlaybackState;

import java.util.concurrent.atomic.AtomicBoolean;

public final class MediaSessionCallback extends MediaController.Callback {
    public final MediaSessionTracker2 owner;
    public final MediaController controller;
    public final AtomicBoolean destroyed;

    public MediaSessionCallback(MediaSessionTracker2 owner, MediaController controller, AtomicBoolean destroyed) {
        this.owner = owner;
        this.controller = controller;
        this.destroyed = destroyed;
    }

    @Override
    public final void onPlaybackStateChanged(PlaybackState state) {
        // A null state, a destroyed session or an owner that is no longer alive drops the update.
        if (state == null || this.destroyed.get() || !this.owner.isOwnerAlive()) {
            return;
        }
        // A callback whose controller has been replaced no longer matches the tracker's pair and
        // is ignored.
        if (this.owner.activeController != this.controller || this.owner.controllerCallback != this) {
            return;
        }
        // Receiver failures are swallowed so they never propagate into the MediaController
        // callback dispatch.
        try {
            this.owner.initialReceiver.accept(state);
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public final void onSessionDestroyed() {
        // Set before the staleness check, so even a replaced callback stops forwarding its own
        // later updates.
        this.destroyed.set(true);
        if (!this.owner.isOwnerAlive() || this.owner.activeController != this.controller || this.owner.controllerCallback != this) {
            return;
        }
        try {
            this.owner.switchController(null);
        } catch (Exception ex) {
            // If switching fails, the error is recorded; if this pair is still current, it is
            // cleared by hand and both listeners are told null.
            this.owner.lastError = ex;
            if (this.owner.activeController == this.controller && this.owner.controllerCallback == this) {
                this.owner.activeController = null;
                this.owner.controllerCallback = null;
                try {
                    if (this.owner.controllerListener != null) {
                        this.owner.controllerListener.accept(null);
                    }
                } catch (Exception e3) {
                    if (e3 != ex) {
                        ex.addSuppressed(e3);
                    }
                } finally {
                    // Because it sits in finally, finalReceiver is told null even when
                    // controllerListener threw.
                    if (this.owner.finalReceiver != null) {
                        try {
                            this.owner.finalReceiver.accept(null);
                        } catch (Exception e4) {
                            if (e4 != ex) {
                                ex.addSuppressed(e4);
                            }
                        }
                    }
                }
            }
        }
    }
}
