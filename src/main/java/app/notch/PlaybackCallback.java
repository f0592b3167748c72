/*
 * Watches audio playback configuration changes for a MusicIslandController. Unless the controller
 * is closed, it posts a TaskRunnable5 of kind 5 through postToMain when any configuration reports
 * audio usage 1. A null list is ignored.
 */
package app.notch;

import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;

import java.util.Iterator;
import java.util.List;

public final class PlaybackCallback extends AudioManager.AudioPlaybackCallback {
    public final MusicIslandController owner;

    public PlaybackCallback(MusicIslandController owner) {
        this.owner = owner;
    }

    @Override
    public final void onPlaybackConfigChanged(List list) {
        if (list != null) {
            if (!this.owner.closed) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    // The scan returns at the first match, so one change posts at most one task
                    // however many configurations match.
                    if (((AudioPlaybackConfiguration) it.next()).getAudioAttributes().getUsage() == 1) {
                        MusicIslandController controller = this.owner;
                        controller.postToMain(new TaskRunnable5(controller, 5));
                        return;
                    }
                }
            }
        }
    }
}
