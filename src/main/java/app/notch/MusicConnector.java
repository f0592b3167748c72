package app.notch;

import android.media.session.MediaController;
import android.media.session.PlaybackState;

import java.util.List;

/**
 * Looks for a media session the music page can follow when no music notification is known: queries
 * the active sessions of the scene's media tracker off the main thread and answers Boolean.TRUE /
 * FALSE to the callback on the main thread (an error answers null with the exception).
 */
public final class MusicConnector {
    public final MediaSessionTracker2 tracker;

    public MusicConnector(MediaSessionTracker2 tracker) {
        this.tracker = tracker;
    }

    public MusicConnection connect(ConnectRequest request, CallCallback callback) {
        MusicConnection connection = new MusicConnection(tracker.mainHandler);
        tracker.ioExecutor.execute(() -> {
            if (connection.cancelled) {
                return;
            }
            Boolean found = null;
            Exception error = null;
            try {
                tracker.checkOwnership();
                found = hasSession(tracker.sessionManager.getActiveSessions(tracker.listenerComponent),
                        request.requiresPlaying());
            } catch (Exception e) {
                error = e;
            }
            Boolean result = found;
            Exception failure = error;
            Runnable answer = () -> {
                if (!connection.cancelled && tracker.isOwnerAlive()) {
                    callback.onResult(result, failure);
                }
            };
            connection.answer = answer;
            tracker.mainHandler.post(answer);
        });
        return connection;
    }

    private static boolean hasSession(List<MediaController> sessions, boolean playing) {
        if (sessions == null) {
            return false;
        }
        for (MediaController controller : sessions) {
            if (!playing) {
                return true;
            }
            PlaybackState state = controller.getPlaybackState();
            if (state != null && state.getState() == PlaybackState.STATE_PLAYING) {
                return true;
            }
        }
        return false;
    }
}
