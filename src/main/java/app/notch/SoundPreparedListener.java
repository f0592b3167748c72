package app.notch;

import android.media.MediaPlayer;

/** Starts the clear-all sound once prepared, unless it was replaced or the player closed meanwhile. */
public final class SoundPreparedListener implements MediaPlayer.OnPreparedListener {
    public final SoundPlayer soundPlayer;

    public SoundPreparedListener(SoundPlayer soundPlayer) {
        this.soundPlayer = soundPlayer;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (mediaPlayer != soundPlayer.player || soundPlayer.disabled) {
            return;
        }
        try {
            mediaPlayer.start();
        } catch (RuntimeException e) {
            ((ErrorLogger) soundPlayer.errorHandler).accept(e);
            soundPlayer.release();
        }
    }
}
