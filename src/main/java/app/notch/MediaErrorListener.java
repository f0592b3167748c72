/*
 * Releases the failing player through SoundPlayer on any playback error and returns false, so
 * MediaPlayer goes on to call its completion listener.
 */
package app.notch;

import android.media.MediaPlayer;

public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    public final SoundPlayer controller;

    public MediaErrorListener(SoundPlayer controllerIn) {
        this.controller = controllerIn;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        this.controller.releasePlayer(mediaPlayer);
        return false;
    }
}
