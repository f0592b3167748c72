package app.notch;

import java.util.ArrayList;

/** Collects change notifications and delivers them together when flushed. */
public final class Observer {
    public final ArrayList<Runnable> queued = new ArrayList<>();

    public final void post(Runnable change) {
        queued.add(change);
    }

    /** Runs every queued notification in order, then forgets them. */
    public static void flush(Observer observer) {
        ArrayList<Runnable> copy = new ArrayList<>(observer.queued);
        observer.queued.clear();
        for (Runnable change : copy) {
            change.run();
        }
    }
}
