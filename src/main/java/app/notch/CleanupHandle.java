package app.notch;

import java.lang.ref.WeakReference;

/**
 * Undoes a weak listener registration in CountDisplayController.listeners when run. kind is the
 * registering caller's tag.
 */
public final class CleanupHandle implements Runnable {
    public final WeakReference registration;
    public final int kind;

    public CleanupHandle(WeakReference registration, int kind) {
        this.registration = registration;
        this.kind = kind;
    }

    @Override
    public void run() {
        CountDisplayController.checkMainThread();
        CountDisplayController.listeners.remove(registration);
    }
}
