package app.notch;

import android.media.session.MediaController;
import android.widget.SeekBar;

/**
 * SeekBar progress is in whole seconds. Dragging pauses progress updates, and releasing seeks the
 * session and turns them back on. Every callback does nothing while the page is inactive.
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final MediaPage session;
    public final NativeScene playback;

    public SeekBarListener(MediaPage session, NativeScene playback) {
        this.session = session;
        this.playback = playback;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!this.session.isActive()) {
            return;
        }
        this.playback.mediaSeek.showProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (!this.session.isActive()) {
            return;
        }
        MediaSeekController controller = this.playback.mediaSeek;
        MediaSeekController.syncState();
        if (controller.hasSession()) {
            // This stays false until onStopTrackingTouch sets it back to true.
            MediaSeekController.progressUpdatesEnabled = false;
            long duration = controller.getDurationMs();
            long trackingDuration = 0L;
            // Without a known duration, the bar maximum in seconds is used instead: a max of 240
            // gives 240000 ms. With neither, the value stays 0.
            if (duration > 0L) {
                trackingDuration = controller.getDurationMs();
            } else if (controller.seekBar != null) {
                trackingDuration = 1000L * controller.seekBar.getMax();
            }
            controller.trackingDurationMs = trackingDuration;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!this.session.isActive()) {
            return;
        }
        int progress = seekBar.getProgress();
        MediaSeekController controller = this.playback.mediaSeek;
        MediaSeekController.syncState();
        if (controller.hasSession()) {
            MediaSeekController.progressUpdatesEnabled = true;
            // For example, progress 95 becomes 95000 ms.
            long positionMs = progress * 1000L;
            MediaSessionLink link = controller.sessionLink;
            link.refresh();
            MediaController mediaController = link.controller;
            if (mediaController != null && mediaController.getTransportControls() != null) {
                mediaController.getTransportControls().seekTo(positionMs);
            }
            if (controller.seekBar != null) {
                controller.seekBar.setProgress((int) (positionMs / 1000L));
            }
            controller.showProgress((int) (positionMs / 1000L));
            // This is set after the bar and the label already show the target position.
            MediaSeekController.seekPending = true;
        }
    }
}
