package app.notch;

/**
 * A binding that close() undoes. Kind 0 is the playback source's active-sessions listener: closing
 * removes it from the session manager. Kind 1 is a music controller's selection observer: closing
 * unbinds it from the tracker, unless another observer has taken its place.
 */
public final class ExecutorResource implements AutoCloseable {
    public final int kind;
    public final Object owner;
    public final Object resource;

    public ExecutorResource(Object owner, Object resource, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.resource = resource;
    }

    @Override
    public void close() {
        switch (this.kind) {
            case 0: {
                // The active-sessions listener the island's playback source added on show.
                MediaSessionTracker2 tracker = (MediaSessionTracker2) this.owner;
                MediaSessionTracker2.requireMainThread();
                tracker.sessionManager.removeOnActiveSessionsChangedListener((MediaSessionListener) this.resource);
                return;
            }
            case 1: {
                MediaSessionTracker2 tracker = (MediaSessionTracker2) this.owner;
                MediaSessionTracker2.requireMainThread();
                if (tracker.controllerListener == this.resource) {
                    tracker.controllerListener = null;
                }
                return;
            }
            default:
                throw new IllegalStateException("Unknown resource kind " + this.kind);
        }
    }
}
