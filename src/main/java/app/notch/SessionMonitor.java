package app.notch;

import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Handler;
import android.os.Looper;

import com.zentenix.notchscreenview.service.FloatingNotifService;

import java.util.List;

/**
 * Follows the device's active media sessions (seen through the app's notification listener) and
 * hands each new list to the island's MediaSessions. Started once when the island shows.
 */
public final class SessionMonitor implements AutoCloseable {
    public final Context context;
    public final MediaSessions sessions;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final MediaSessionManager.OnActiveSessionsChangedListener listener = this::onSessionsChanged;
    public boolean started;

    public SessionMonitor(Context context, MediaSessions sessions) {
        this.context = context;
        this.sessions = sessions;
    }

    /** Registers for session changes and delivers the current list; does nothing when started already. */
    public void start() {
        if (started) {
            return;
        }
        MediaSessionManager manager = context.getSystemService(MediaSessionManager.class);
        if (manager == null) {
            return;
        }
        ComponentName listenerComponent = new ComponentName(context, FloatingNotifService.class);
        try {
            manager.addOnActiveSessionsChangedListener(listener, listenerComponent, handler);
            started = true;
            onSessionsChanged(manager.getActiveSessions(listenerComponent));
        } catch (SecurityException e) {
            // Notification access not granted: no sessions to follow.
            sessions.dispatch(null);
        }
    }

    private void onSessionsChanged(List<MediaController> controllers) {
        sessions.dispatch(controllers);
    }

    @Override
    public void close() {
        if (!started) {
            return;
        }
        started = false;
        MediaSessionManager manager = context.getSystemService(MediaSessionManager.class);
        if (manager != null) {
            manager.removeOnActiveSessionsChangedListener(listener);
        }
    }
}
