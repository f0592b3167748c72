/*
 * Tracks one quick-screenshot request for a SceneSession and runs its callback at most once: with
 * null on success, or with the failure. A ticket is owned only while it matches the session's
 * state version, is the session's current content callback, and the service is still active. On
 * completion it removes its timeout and cancel runnables from the session handler and clears the
 * session's reference before calling back.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.CancellationException;

public final class QuickScreenshotTicket implements Cancelable {

    public final SceneSession service;
    public final ResultCallback5 callback;
    public final long ticket;
    public final TicketRunnable timeoutTask, cancelTask;
    public boolean finished;
    public long startedAt, timeoutAt, generation;
    public RuntimeException lastError;

    public QuickScreenshotTicket(SceneSession service, long ticket, ResultCallback5 cb) {
        this.service = service;
        timeoutTask = new TicketRunnable(this, 0);
        // Both runnables wrap this ticket, and both are removed from the session handler in
        // complete.
        cancelTask = new TicketRunnable(this, 1);
        this.ticket = ticket; callback = cb;
    }

    @Override
    public void cancel() {
        SceneSession.checkMainThreadQuick();
        cancelWith("caller");
    }

    public boolean isOwned() {
        if (finished) return false;
        SceneSession s = service;
        if (s.closed) return false;
        NativeScene owner = (NativeScene) s.owner;
        // All four must hold: an active service, the session config still being the orientation
        // owner, this object as the content callback, and an unchanged state version.
        return owner.isActiveService((AccessibilityService) s.context) &&
                AppHolder.orientationOwner == owner.config && (QuickScreenshotTicket) s.contentCallback == this
                && ticket == s.stateVersion;
    }

    public void checkOwner(String reason) {
        // Throws CancellationException with the reason appended once ownership is lost or the
        // session reports assistant suppression; otherwise the checkpoint is only logged.
        if (!isOwned() || service.isAssistantSuppressed()) {
            throw new CancellationException("Screenshot hide owner changed: ".concat(reason));
        } else logState(reason);
    }

    public boolean isStillValid() {
        if (!isOwned()) return false;
        QuickViewController host = (QuickViewController) service.target;
        host.getClass();
        QuickViewController.ensureMainThread();
        // generation must equal the controller's pendingCount, so any change to that count after
        // it was recorded invalidates the ticket.
        return host.pendingCount == generation && !service.isAssistantSuppressed();
    }

    public void cancelWith(String reason) {
        if (finished) return;
        logState("cancelled:" + reason);
        CancellationException c = new CancellationException(StringFormatter.concat("Quick screenshot cancelled: ", reason));
        RuntimeException e = lastError;
        // The last recorded error is attached as a suppressed exception, so the cancellation keeps
        // that cause.
        if (e != null) c.addSuppressed(e);
        complete(c);
    }

    public void complete(Exception error) {
        if (finished) return;
        // finished is set before any side effect, so a re-entrant cancel or complete from the
        // callback returns at once.
        finished = true;
        SceneSession s = service;
        ((Handler)s.handlerOrSlots).removeCallbacks(timeoutTask);
        ((Handler)s.handlerOrSlots).removeCallbacks(cancelTask);
        if ((QuickScreenshotTicket) s.contentCallback == this) s.contentCallback = null;
        logState(error == null ? "completed" : "failed:" + error.getClass().getSimpleName() + ":" + error.getMessage());
        try {
            // Exceptions from the callback are logged, not rethrown; finished is already set, so
            // the request is never completed again.
            callback.onResult(null, error);
        } catch (RuntimeException c) {
            Log.e("CookQuickScreenshot", "Screenshot completion failed", c);
        }
    }

    public void logState(String state) {
        SceneSession s = service;
        // The latest state string is stored on the session as well as logged.
        s.pendingTask = "" + state + " ticket=" + ticket + " service=" + System.identityHashCode((AccessibilityService) s.context) + " uptime=" + SystemClock.uptimeMillis();
        Log.d("CookQuickScreenshot", (String) s.pendingTask);
    }
}
