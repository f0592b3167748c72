package app.notch;

import android.media.MediaPlayer;

/** A playback error of the clear-all sound is logged and the player released. */
public final class SoundErrorListener implements MediaPlayer.OnErrorListener {
    public final SoundPlayer soundPlayer;

    public SoundErrorListener(SoundPlayer soundPlayer) {
        this.soundPlayer = soundPlayer;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        ((ErrorLogger) soundPlayer.errorHandler).accept(
                new IllegalStateException("MediaPlayer error " + what + "/" + extra));
        if (mediaPlayer == soundPlayer.player) {
            soundPlayer.release();
        }
        return true;
    }
}
