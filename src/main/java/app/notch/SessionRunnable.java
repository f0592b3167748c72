/*
 * Updates the music island's play icon after a session change, then runs a follow-up action. Any
 * mode other than 0 does no work itself; it posts a mode 0 copy with the same fields to the
 * binding host, so the update happens on a later pass. Mode 0 clears the host's pending flag and
 * refreshes the touch owner before deciding on the icon.
 */
package app.notch;

import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.view.View;

public final class SessionRunnable implements Runnable {

    public final int mode;
    public final MusicIslandController owner;
    public final BindingHost state;
    public final Boolean flag;
    public final Runnable action;

    public SessionRunnable(MusicIslandController owner, BindingHost state, Boolean flag, Runnable action, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.state = state;
        this.flag = flag;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                MusicIslandController musicIslandController = this.owner;
                BindingHost bindingHost = this.state;
                Boolean b = this.flag;
                Runnable runnable = this.action;
                musicIslandController.getClass();
                bindingHost.pending = false;
                NativeScene nativeScene = musicIslandController.host;
                // Boolean.TRUE.equals makes a null flag count as false.
                boolean z = Boolean.TRUE.equals(b);
                nativeScene.getClass();
                long currentTimeMillis = System.currentTimeMillis();
                nativeScene.touchOwner.refresh();
                // The icon is left alone within 600 ms of the last media session event, or when
                // the music slot is not visible. For example, an event 400 ms ago skips the
                // update, though the action still runs.
                if (currentTimeMillis - MediaSessionTracker.lastEventTime >= 600L
                        && nativeScene.state.expandedSlot(LayoutType.MUSIC).visibility == View.VISIBLE) {
                    MusicPresenter musicOwner = nativeScene.musicOwner;
                    musicOwner.getClass();
                    MusicPresenter.checkMainThread();
                    if (musicOwner.isActive()) {
                        MediaSessionTracker2 tracker = musicOwner.session;
                        tracker.checkOwnership();
                        MediaController mediaController = tracker.activeController;
                        PlaybackState playbackState = mediaController == null ? null : mediaController.getPlaybackState();
                        // Shows playing only when the flag is true and the active controller
                        // reports state 3 (PlaybackState.STATE_PLAYING). A missing controller or
                        // playback state shows not playing.
                        musicOwner.updatePlayIcon(z && playbackState != null && playbackState.getState() == 3, false);
                    }
                }
                runnable.run();
                return;
            }
            default: {
                MusicIslandController musicIslandController = this.owner;
                musicIslandController.getClass();
                BindingHost bindingHost = this.state;
                Runnable runnable = this.action;
                bindingHost.post(new SessionRunnable(musicIslandController, bindingHost, this.flag, runnable, 0));
                return;
            }
        }
    }
}
