package app.notch;

import android.media.MediaPlayer;

public final class MediaPrepareListener implements MediaPlayer.OnPreparedListener {
    public final AnimationBuilder controller;

    public MediaPrepareListener(AnimationBuilder controller) {
        this.controller = controller;
    }

    /**
     * A player prepared after release or replacement is released, not started. If start throws,
     * errorCallback gets the error (its own failure is ignored) and the player is released.
     */
    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        AnimationBuilder controller = this.controller;
        if (controller.released || (MediaPlayer) controller.player != mediaPlayer) {
            controller.releasePlayer(mediaPlayer);
            return;
        }
        try {
            mediaPlayer.start();
        } catch (Exception ex) {
            try {
                ((NotificationEventConsumer) controller.errorCallback).accept(ex);
            } catch (Exception ignored) {
            }
            controller.releasePlayer(mediaPlayer);
        }
    }
}
