package app.notch;

import android.media.session.MediaController;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A listener on the island's media sessions: registered when made, it gets the filtered list now
 * and on every change until closed; closing runs the close step once.
 */
public final class SessionSubscription implements AutoCloseable {
    public final MediaSessions sessions;
    public final Consumer<List<MediaController>> listener;
    public final Function<List<MediaController>, List<MediaController>> filter;
    public Runnable onClose;
    public boolean closed;

    public SessionSubscription(MediaSessions sessions, Consumer<List<MediaController>> listener,
                               Function<List<MediaController>, List<MediaController>> filter) {
        this.sessions = sessions;
        this.listener = listener;
        this.filter = filter;
        sessions.add(this);
        deliver(sessions.current);
    }

    public final void setOnClose(Runnable onClose) {
        this.onClose = onClose;
    }

    public final void deliver(List<MediaController> controllers) {
        if (!this.closed) {
            this.listener.accept(this.filter.apply(controllers));
        }
    }

    @Override
    public final void close() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        Runnable step = this.onClose;
        this.onClose = null;
        if (step != null) {
            step.run();
        }
    }
}
