package app.notch;

import android.content.SharedPreferences;
import android.media.MediaPlayer;

/**
 * The clear-all sound: at most one MediaPlayer at a time, released when it completes or fails.
 * preferences (the island's SharedPreferences, or null) holds the on/off setting.
 */
public final class SoundPlayer {
    public final Object preferences;
    /** An ErrorLogger for playback failures. */
    public final Object errorHandler;
    public MediaPlayer player;
    /** Set by close(); no new player is made after that. */
    public boolean disabled;

    public SoundPlayer(SharedPreferences preferences) {
        this.preferences = preferences;
        this.errorHandler = new ErrorLogger("ClearAllSound");
    }

    public void release() {
        MediaPlayer current = this.player;
        this.player = null;
        if (current != null) {
            try {
                current.release();
            } catch (RuntimeException e) {
                ((ErrorLogger) errorHandler).accept(e);
            }
        }
    }

    /** Releases mediaPlayer, which may be an older player than the current one. */
    public void releasePlayer(MediaPlayer mediaPlayer) {
        if (mediaPlayer == this.player) {
            release();
            return;
        }
        try {
            mediaPlayer.release();
        } catch (RuntimeException e) {
            ((ErrorLogger) errorHandler).accept(e);
        }
    }

    /** Only the current player is released; an older one has been released already. */
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer == this.player) {
            release();
        }
    }

    public void close() {
        this.disabled = true;
        release();
    }
}
