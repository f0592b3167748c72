package app.notch;

import android.media.session.MediaController;
import android.media.session.PlaybackState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Narrows a session list: kind 0 keeps only playing sessions, any other kind keeps them all. */
public final class SessionFilter implements Function<List<MediaController>, List<MediaController>> {
    public final int kind;

    public SessionFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public List<MediaController> apply(List<MediaController> controllers) {
        if (this.kind != 0) {
            return controllers;
        }
        ArrayList<MediaController> playing = new ArrayList<>();
        for (MediaController controller : controllers) {
            PlaybackState state = controller.getPlaybackState();
            if (state != null && state.getState() == PlaybackState.STATE_PLAYING) {
                playing.add(controller);
            }
        }
        return playing;
    }
}
