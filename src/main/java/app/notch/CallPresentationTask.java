/*
 * Decides whether the ongoing-call notch may be presented before a deadline, and reports at most
 * one outcome to a ResultDispatcher. The constructor schedules timeoutTask on the CallStore
 * handler. tryPresent then either finishes at once or issues a TimedRequest whose two
 * PresentationListeners point back at this task. finish delivers a Boolean and dismiss delivers a
 * CancellationException. Both drop the task from the store's pending set, unschedule the timeout
 * and cancel any continuation. tryPresent and dismiss must run on the main thread; cancel may come
 * from any thread.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CancellationException;

public final class CallPresentationTask implements Cancelable {
    public final CallStore presenter;
    public final DelegatingRunnable timeoutTask;
    public final SessionState2 condition;
    public final long deadline;
    public final ResultDispatcher callback;
    /**
     * Written by cancel from any thread and read by isActive on the main thread, hence volatile.
     */
    public volatile boolean cancelRequested;
    public TimedRequest continuation;
    /**
     * Once true, dismiss does nothing and isActive is false, which keeps the callback to a single
     * call.
     */
    public boolean finished;
    public boolean handled;

    public CallPresentationTask(CallStore callStore, SessionState2 sessionState2, long deadline, ResultDispatcher resultDispatcher) {
        this.presenter = callStore;
        this.timeoutTask = new DelegatingRunnable(this, 1);
        this.condition = sessionState2;
        this.deadline = deadline;
        this.callback = resultDispatcher;
        // The delay is clamped to at least 1 ms, so a deadline already 200 ms past gives -200,
        // which becomes 1.
        callStore.handler.postDelayed(this.timeoutTask, Math.max(1L, deadline - SystemClock.elapsedRealtime()));
    }

    @Override
    public final void cancel() {
        this.cancelRequested = true;
        // dismiss requires the main thread, so callers on other threads post a runnable to the
        // store's handler instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismiss();
        } else {
            this.presenter.handler.post(new DelegatingRunnable(this, 1));
        }
    }

    public final void tryPresent() {
        NativeCallSession.ensureMainThread();
        if (isActive()) {
            CallStore callStore = this.presenter;
            // A missing preference counts as enabled.
            if (((SharedPreferences) callStore.scene.prefs.secondary).getBoolean("key_ongoing_call_notch_show", true)) {
                // If feature 2 already checks true, no request is needed and the result is true.
                if (SettingsHelper.checkFeature(callStore.scene.service, 2)) {
                    finish(true);
                    return;
                }
                AccessibilityService accessibilityService = callStore.scene.service;
                PresentationListener firstListener = new PresentationListener(this);
                PresentationListener secondListener = new PresentationListener(this);
                // The request only gets the time left until the shared deadline.
                long remaining = this.deadline - SystemClock.elapsedRealtime();
                this.continuation = SettingsHelper.request(accessibilityService, firstListener, secondListener, remaining);
                return;
            }
            finish(false);
            return;
        }
        // An inactive task (finished, cancelled, past its deadline or with an invalid condition)
        // ends as a cancellation.
        dismiss();
    }

    public final void dismiss() {
        NativeCallSession.ensureMainThread();
        if (!this.finished) {
            this.finished = true;
            this.presenter.pending.remove(this);
            this.presenter.handler.removeCallbacks(this.timeoutTask);
            TimedRequest timedRequest = this.continuation;
            this.continuation = null;
            if (timedRequest != null) {
                timedRequest.cancel();
            }
            CancellationException cancellationException = new CancellationException("Call presentation continuation cancelled");
            this.callback.onResult(null, cancellationException);
        }
    }

    public final boolean isActive() {
        return !this.finished && !this.cancelRequested && SystemClock.elapsedRealtime() < this.deadline && this.condition.isValid();
    }

    public final void finish(boolean show) {
        // A late finish, after cancel, after the deadline or after the condition is lost, turns
        // into a cancellation instead of a result.
        if (!isActive()) {
            dismiss();
            return;
        }
        // show is only a request: the result is true only if the store still allows it, the
        // condition is still valid and feature 2 checks true now. For example, show true with
        // isAllowed false yields false.
        boolean shown = show && this.presenter.isAllowed() && this.condition.isValid() && SettingsHelper.checkFeature(this.presenter.scene.service, 2);
        this.finished = true;
        this.presenter.pending.remove(this);
        this.presenter.handler.removeCallbacks(this.timeoutTask);
        TimedRequest timedRequest = this.continuation;
        this.continuation = null;
        if (timedRequest != null) {
            timedRequest.cancel();
        }
        Boolean result = shown;
        this.callback.onResult(result, null);
    }
}
