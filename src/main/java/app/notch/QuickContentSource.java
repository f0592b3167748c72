package app.notch;

import android.media.session.MediaController;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * The island's quick content source: started once when the island shows, it keeps the quick
 * content page bound and refreshes it when the media sessions change; retired once, by close()
 * or a failure.
 */
public final class QuickContentSource implements AutoCloseable {
    public final Object island;
    /** Completed when the source is retired. */
    public final CompletableFuture<Void> retirement = new CompletableFuture<>();
    public boolean started;
    /** What the content binding returned. */
    public Object binding;
    public SessionSubscription sessionSubscription;
    public List<MediaController> sessions = Collections.emptyList();
    public RuntimeException failure;

    public QuickContentSource(IslandContext island) {
        this.island = island;
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Quick content requires Main");
        }
    }

    /** Before the chain runs: a retired source does not start. */
    public final void prepare() {
        checkMainThread();
        if (this.retirement.isDone()) {
            throw new IllegalStateException("Quick content source retired");
        }
    }

    public final void onSessionsChanged(List<MediaController> controllers) {
        checkMainThread();
        if (!this.started || this.retirement.isDone()) {
            return;
        }
        this.sessions = controllers;
        QuickViewController quickContent = ((IslandContext) this.island).volumeSession;
        if (quickContent != null && quickContent.enabled) {
            quickContent.refresh();
        }
    }

    /** A step of the start chain failed: the source is retired and the error reported. */
    public final void fail(RuntimeException error) {
        this.failure = error;
        close();
        ((IslandContext) this.island).reportError(error);
    }

    @Override
    public final void close() {
        if (!this.retirement.complete(null)) {
            return;
        }
        this.started = false;
        SessionSubscription subscription = this.sessionSubscription;
        this.sessionSubscription = null;
        if (subscription != null) {
            subscription.close();
        }
        this.binding = null;
    }
}
