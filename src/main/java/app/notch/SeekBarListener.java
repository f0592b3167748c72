/*
 * Passes seek bar drag events to the music presenter. Each handler first checks
 * session.isActive(). During a drag, progress changes only preview the position. Starting a drag
 * clears the presenter's static enabled flag and records a duration. Releasing sets enabled again,
 * seeks the media session, syncs the bar and preview, and sets released. Progress is in seconds
 * and is multiplied by 1000 for milliseconds.
 */
package app.notch;

import android.media.session.MediaController;
import android.widget.SeekBar;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final NotchBinder session;
    public final NativeScene playback;

    public SeekBarListener(NotchBinder session, NativeScene playback) {
        this.session = session;
        this.playback = playback;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!this.session.isActive()) {
            return;
        }
        this.playback.musicOwner.seekPreview(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (!this.session.isActive()) {
            return;
        }
        MusicPresenter controller = this.playback.musicOwner;
        MusicPresenter.checkMainThread();
        if (controller.isActive()) {
            MusicPresenter.enabled = false;
            // The reported duration is preferred. Otherwise the bar's maximum is used as seconds;
            // for example, a max of 240 gives 240000 ms. With neither, the duration is 0.
            long duration = controller.getDuration();
            long trackingDuration = 0L;
            if (duration > 0L) {
                trackingDuration = controller.getDuration();
            } else if (controller.songProgress != null) {
                trackingDuration = 1000L * controller.songProgress.getMax();
            }
            controller.durationMs = trackingDuration;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!this.session.isActive()) {
            return;
        }
        int progress = seekBar.getProgress();
        MusicPresenter controller = this.playback.musicOwner;
        MusicPresenter.checkMainThread();
        if (controller.isActive()) {
            MusicPresenter.enabled = true;
            // For example, progress 75 gives seekTo(75000).
            long positionMs = progress * 1000L;
            MediaSessionTracker2 link = controller.session;
            link.checkOwnership();
            MediaController mediaController = link.activeController;
            // Without a controller or transport controls no seek is sent, but the bar, the preview
            // and released are still updated.
            if (mediaController != null && mediaController.getTransportControls() != null) {
                mediaController.getTransportControls().seekTo(positionMs);
            }
            if (controller.songProgress != null) {
                controller.songProgress.setProgress((int) (positionMs / 1000L));
            }
            controller.seekPreview((int) (positionMs / 1000L));
            MusicPresenter.released = true;
        }
    }
}
