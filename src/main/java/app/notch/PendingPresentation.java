package app.notch;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

/**
 * A presentation the single-notification presenter (kind 0) still owes its caller. It is listed
 * in presenter.views until finished; the callback hears once, with the result or the cancellation.
 */
public final class PendingPresentation implements Cancelable {
    public final SingleNotifPresenter presenter;
    public final ResultCallback12 callback;
    public boolean completed;

    public PendingPresentation(SingleNotifPresenter presenter, ResultCallback12 callback) {
        SingleNotifPresenter.requireMainThread();
        this.presenter = presenter;
        this.callback = callback;
        ((ArrayList) presenter.views).add(this);
    }

    /** Stops tracking this presentation; the presenter's close no longer cancels it. */
    public void finish() {
        Object views = presenter.views;
        if (views instanceof ArrayList) {
            ((ArrayList) views).remove(this);
        }
    }

    public void complete(Exception error) {
        if (completed) {
            return;
        }
        completed = true;
        if (callback != null) {
            callback.onResult(null, error);
        }
    }

    @Override
    public void cancel() {
        finish();
        complete(new CancellationException("Single notification presentation cancelled"));
    }
}
