package app.notch;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

/**
 * Request of the single-notification presenter that styles and shows the recording panel. Reports
 * to its callback at most once: by finish, fail or cancel.
 */
public final class PanelHolder implements Cancelable {
    public final SingleNotifPresenter presenter;
    public final PresentationEngine panel;
    public final ConditionCheck condition;
    public final ResultDispatcher callback;
    public volatile boolean cancelled;
    /** The notification being shown for this request, cancelled with it. */
    public Cancelable cancelable;
    /** The background step in flight. */
    public FutureTask pending;

    public PanelHolder(SingleNotifPresenter presenter, ConditionCheck condition, ResultDispatcher callback) {
        this.presenter = presenter;
        this.panel = (PresentationEngine) presenter.controller;
        this.condition = condition;
        this.callback = callback;
    }

    /** True while the request runs and the presenter, scene and panel can still take it. */
    public final boolean isActive() {
        if (cancelled) return false;
        NativeScene scene = panel.host;
        if (!presenter.closed && scene.isActiveService(scene.service)
                && ((View) presenter.sharedCache).isAttachedToWindow() && condition.getAsBoolean()) {
            return true;
        }
        cancel();
        return false;
    }

    public final void start(Callable work, Consumer apply) {
        submit(work, apply);
    }

    /** Runs work on the scene's executor; apply gets its result on the main thread. */
    public final void submit(Callable work, Consumer apply) {
        if (!isActive()) return;
        FutureTask task = pending = new FutureTask(new BackgroundTask(this, work, apply, 8));
        try {
            panel.host.singleExecutor.execute(task);
        } catch (Throwable e) {
            pending = null;
            handleError(e);
        }
    }

    public final void handleError(Throwable error) {
        SingleNotifPresenter.requireMainThreadForRecording();
        if (!isActive()) return;
        fail(error);
    }

    public final void fail(Throwable error) {
        if (cancelled) return;
        cancelled = true;
        ((Set) presenter.pending).remove(this);
        ((Handler) presenter.handler).removeCallbacksAndMessages(this);
        callback.onResult(null, error instanceof Exception ? (Exception) error : new WrappedException(error));
    }

    public final void finish(Exception error) {
        if (error != null) {
            fail(error);
            return;
        }
        if (cancelled) return;
        cancelled = true;
        ((Set) presenter.pending).remove(this);
        ((Handler) presenter.handler).removeCallbacksAndMessages(this);
        callback.onResult(null, null);
    }

    @Override
    public final void cancel() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ((Handler) presenter.handler).post(this::cancel);
            return;
        }
        if (cancelled) return;
        FutureTask task = pending;
        pending = null;
        Cancelable shown = cancelable;
        cancelable = null;
        cancelled = true;
        ((Set) presenter.pending).remove(this);
        ((Handler) presenter.handler).removeCallbacksAndMessages(this);
        CancellationException cancellation = new CancellationException("Recording appearance cancelled");
        if (task != null) task.cancel(true);
        if (shown != null) {
            try {
                shown.cancel();
            } catch (Exception suppressed) {
                cancellation.addSuppressed(suppressed);
            }
        }
        callback.onResult(null, cancellation);
    }
}
