package app.notch;

import android.os.Looper;

import com.telrevia.cook.R;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.function.Consumer;

/**
 * Cancelable step chain for a notification's appearance. The listener receives at most one
 * terminal result, from complete(), fail() or cancel().
 */
public final class NotificationAppearanceTask implements Cancelable {
    public final NotificationAppearance notifManager;
    public final ResultCallback12 listener;
    public Cancelable pendingCancel;
    public Future future;
    public volatile boolean cancelled;

    public NotificationAppearanceTask(NotificationAppearance notifManager, ResultCallback12 listener) {
        this.notifManager = notifManager;
        this.listener = listener;
    }

    public final void applyLayout(ResultValue style) {
        NotificationAppearance m = notifManager;
        m.requireSession();
        IntPair2 resolvedColors = new IntPair2(style.color.backgroundColor, style.color.textColor);
        int primaryColor = resolvedColors.first;
        int textColor = resolvedColors.second;
        NotificationAppearance.applyTintById(m, R.id.notifSingleSizeLayout, primaryColor);
        int[] textIds = NotificationAppearance.TEXT_IDS;
        // Only the first three ids are used, so textIds needs at least three entries.
        for (int i = 0; i < 3; i++) {
            NotificationAppearance.applyTextColor(m, textIds[i], textColor);
        }
        Callable spec = new BluetoothResultHandler(resolvedColors, 5);
        Consumer handler = new DispatchConsumer(this, resolvedColors, style, 12);
        this.submit(spec, handler);
    }



    public final void fail(Exception ex) {
        // Shares the cancelled flag with cancel(), so a late failure after cancellation is
        // dropped.
        if (cancelled) {
            return;
        }
        cancelled = true;
        notifManager.pendingTasks.remove(this);
        listener.onResult(null, ex);
    }



    /** Success: the listener gets the result, unless the task already failed or was cancelled. */
    public final void complete(Object result) {
        if (cancelled) {
            return;
        }
        cancelled = true;
        notifManager.pendingTasks.remove(this);
        listener.onResult(result, null);
    }

    public final void submit(Callable task, Consumer receiver) {
        NotificationAppearance m = notifManager;
        try {
            m.requireSession();
            future = m.executor.submit(new TaskRunner(this, task, receiver, 29));
        } catch (Exception ex) {
            fail(ex);
        }
    }

    @Override
    public final void cancel() {
        // Off the main thread, the cancel is re-posted to the main thread, so the fields are
        // changed only there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            notifManager.mainHandler.post(new DispatchRunnable2(this, 22));
            return;
        }
        if (cancelled) {
            return;
        }
        // The references are cleared and cancelled is set before anything is cancelled, so a
        // re-entrant cancel() returns at once.
        Cancelable currentCancel = pendingCancel;
        pendingCancel = null;
        Future currentFuture = future;
        future = null;
        cancelled = true;
        notifManager.pendingTasks.remove(this);
        CancellationException cancellation = new CancellationException("Notification appearance cancelled");
        if (currentFuture != null) {
            currentFuture.cancel(true);
        }
        if (currentCancel != null) {
            try {
                currentCancel.cancel();
            } catch (Exception ex) {
                // A failure in the nested cancel is attached to the cancellation, and the listener
                // is still notified.
                cancellation.addSuppressed(ex);
            }
        }
        listener.onResult(null, cancellation);
    }
}
