package app.notch;

import android.media.session.MediaController;
import android.media.session.MediaSessionManager;

import java.util.List;

/**
 * Runs the callback when the active sessions change, unless the tracker is closed.
 */
public final class MediaSessionListener implements MediaSessionManager.OnActiveSessionsChangedListener {
	public final MediaSessionTracker2 host;
	public final TaskRunnable5 callback;

	public MediaSessionListener(MediaSessionTracker2 host, TaskRunnable5 callback) {
		this.host = host;
		this.callback = callback;
	}

	@Override
	public void onActiveSessionsChanged(List<MediaController> sessions) {
		// Changes reported after the host closes are dropped; the session list is never read.
		if (!host.closed) callback.run();
	}
}
