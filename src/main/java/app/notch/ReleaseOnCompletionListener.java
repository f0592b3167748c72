package app.notch;

import android.media.MediaPlayer;

/** Releases a finished summon-sound fallback player and drops the shared reference to it. */
public final class ReleaseOnCompletionListener implements MediaPlayer.OnCompletionListener {
    @Override
    public final void onCompletion(final MediaPlayer player) {
        synchronized (SummonSoundPlayer.lifecycleLock) {
            // Only this player is forgotten, so a newer one that replaced it is kept.
            if (SummonSoundPlayer.mediaPlayer == player) {
                SummonSoundPlayer.mediaPlayer = null;
            }
        }
        try {
            player.release();
        } catch (final Throwable ignored) {
            // the player is finished either way
        }
    }
}
