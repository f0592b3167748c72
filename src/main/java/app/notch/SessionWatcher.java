package app.notch;

import android.content.ComponentName;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Handler;
import android.os.Looper;

import com.zentenix.notchscreenview.service.FloatingNotifService;

import java.util.List;

/**
 * Watches the active media sessions through a notification listener service and hands the top
 * session's controller to the music island (as IslandEventConsumer kind 1 does). Active while it
 * is registered and its service is still the running one.
 */
public final class SessionWatcher implements MediaSessionManager.OnActiveSessionsChangedListener, Cancelable {
    public final MusicIslandController owner;
    public final FloatingNotifService service;
    public final MediaSessionManager manager;
    public boolean registered;

    /** handler: where changes arrive; null means the main thread. */
    public SessionWatcher(MusicIslandController owner, Handler handler, FloatingNotifService service) {
        this.owner = owner;
        this.service = service;
        MediaSessionManager sessions = null;
        if (service != null) {
            sessions = (MediaSessionManager) service.getSystemService(android.content.Context.MEDIA_SESSION_SERVICE);
            if (sessions != null) {
                try {
                    sessions.addOnActiveSessionsChangedListener(this, new ComponentName(service, FloatingNotifService.class),
                            handler != null ? handler : new Handler(Looper.getMainLooper()));
                    registered = true;
                } catch (SecurityException e) {
                    owner.host.logActionFailure(e);
                }
            }
        }
        this.manager = sessions;
    }

    public final boolean isActive() {
        return registered && service != null && service == FloatingNotifService.instance;
    }

    @Override
    public final void onActiveSessionsChanged(List<MediaController> controllers) {
        if (!isActive()) {
            return;
        }
        MediaController top = controllers == null || controllers.isEmpty() ? null : controllers.get(0);
        new IslandEventConsumer(owner, 1).accept(top);
    }

    @Override
    public final void cancel() {
        if (registered && manager != null) {
            manager.removeOnActiveSessionsChangedListener(this);
        }
        registered = false;
    }
}
