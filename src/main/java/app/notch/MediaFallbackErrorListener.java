/*
 * Handles a MediaPlayer error by clearing the shared player slot if it still holds this player,
 * releasing the player and logging the error codes. Returning true marks the error as handled.
 */
package app.notch;

import android.media.MediaPlayer;
import android.util.Log;

public final class MediaFallbackErrorListener implements MediaPlayer.OnErrorListener {
    @Override
    public final boolean onError(final MediaPlayer player, final int what, final int extra) {
        final Object lockObject = SummonSoundPlayer.lifecycleLock;
        synchronized (lockObject) {
            // Only the failed player is cleared, so a different player stored there meanwhile
            // stays.
            if (SummonSoundPlayer.mediaPlayer == player) {
                SummonSoundPlayer.mediaPlayer = null;
            }
        }

        try {
            player.release();
        } catch (final Throwable e) {
            // release failures are ignored
        }

        Log.w("CookSiriSummonSound", "media fallback error what=" + what + " extra=" + extra);
        return true;
    }
}
