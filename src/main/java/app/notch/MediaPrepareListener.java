/*
 * Starts a prepared MediaPlayer only if it is still the SoundPlayer's current player and playback
 * is not disabled. Otherwise the player is released.
 */
package app.notch;

import android.media.MediaPlayer;

public final class MediaPrepareListener implements MediaPlayer.OnPreparedListener {
    public final SoundPlayer controller;

    public MediaPrepareListener(SoundPlayer controller) {
        this.controller = controller;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        SoundPlayer controller = this.controller;
        // A player prepared after the controller moved to another one, or after it was disabled,
        // is released instead of played.
        if (controller.disabled || controller.player != mediaPlayer) {
            controller.releasePlayer(mediaPlayer);
            return;
        }
        try {
            mediaPlayer.start();
        } catch (Exception ex) {
            // A start failure goes to the controller's errorHandler. A failure while reporting is
            // swallowed, so the player is still released.
            try {
                ((ErrorLogger) controller.errorHandler).accept(ex);
            } catch (Exception ignored) {
            }
            controller.releasePlayer(mediaPlayer);
        }
    }
}
