package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.os.Looper;

import java.util.concurrent.CancellationException;

/**
 * One notification presentation of a NotificationPresenter. Its steps run on the main thread
 * while it is neither cancelled nor finished; each asynchronous step bumps generation, so a
 * result of an older step is dropped. It finishes once and then leaves the presenter's
 * pendingTasks.
 */
public final class PresentationController {
    public final NotificationPresenter service;
    public final AccessibilityService accessibilityService;
    public final NotifOptions settings;
    public final NotificationItem item;
    public final Runnable completion;
    public final CallCallback callback;

    public boolean isIdle;
    public String errorMessage;
    public boolean skipAnimation;
    public boolean paused;
    public boolean locked;
    public boolean visible;
    public boolean cancelled;
    public boolean finished;
    public long generation;
    public Cancelable presentation;
    public RunnableTask timeoutTask;
    public int lastPriority;
    public ViewBounds priorityState;
    public NotificationFocusTracker activeSession;

    public PresentationController(NotificationPresenter service, AccessibilityService accessibilityService,
            NotifOptions settings, NotificationItem item, Runnable completion, CallCallback callback) {
        this.service = service;
        this.accessibilityService = accessibilityService;
        this.settings = settings;
        this.item = item;
        this.completion = completion;
        this.callback = callback;
    }

    /** Runs the step on the main thread only while this presentation is live; a throw finishes it. */
    public final void runIfCurrent(Runnable step) {
        NotificationPresenter.checkMainThread();
        if (cancelled || finished) {
            return;
        }
        try {
            step.run();
        } catch (RuntimeException e) {
            finish(e);
        }
    }

    /**
     * Opens the next step through the factory. The handle is kept only while no newer step started
     * and the result has not already arrived; otherwise it is cancelled at once.
     */
    public final void presentForRequest(ResultFactory factory, IntakeListener next) {
        long current = ++generation;
        boolean[] delivered = {false};
        Cancelable handle = factory.create(new CompletionAdapter(this, current, delivered, next));
        if (!cancelled && current == generation && !delivered[0]) {
            presentation = handle;
        } else if (!delivered[0] && handle != null) {
            handle.cancel();
        }
    }

    /** Shows the popup for this notification, then starts it. */
    public final void showNotificationPresentation() {
        presentForRequest(new ActionRef(this, 19), new IntakeListener(this, 5));
    }

    /** Final step: hands the shown notification to its focus tracker, then finishes. */
    public final void startPresentation() {
        if (cancelled || finished) {
            return;
        }
        // The small notification page comes up for the presented notification (as a direct show
        // does); the restore applies the lock-screen rules itself.
        NativeScene scene = service.host.controller.scene;
        scene.restoreNotifications(scene.isKeyguardLocked());
        NotificationFocusTracker session = activeSession;
        if (session != null && session.isFocusValid()) {
            session.attachPreDraw();
        }
        finish(null);
    }

    /** Ends the presentation when the host has no notification left to show. */
    public final void dismissIfEmpty() {
        NotchFeatureHelper host = service.host;
        if (host == null || NotificationPresenter.isNullOrEmpty(host.getNotifications())) {
            runCompletion();
            finish(null);
        }
    }

    public final void runCompletion() {
        completion.run();
    }

    public final void cancel() {
        if (finished) {
            return;
        }
        cancelled = true;
        finish(new CancellationException("Notification presentation cancelled"));
    }

    /**
     * Finishes once: drops the pending step and timeout, leaves pendingTasks and reports to the
     * callback. An error also runs the completion, so the caller is never left waiting.
     */
    public final void finish(Exception error) {
        if (finished) {
            return;
        }
        finished = true;
        generation++;
        Cancelable pending = presentation;
        presentation = null;
        if (pending != null) {
            pending.cancel();
        }
        RunnableTask timeout = timeoutTask;
        timeoutTask = null;
        if (timeout != null && Looper.myLooper() == Looper.getMainLooper()) {
            service.mainHandler.removeCallbacks(timeout);
        }
        service.pendingTasks.remove(this);
        if (error != null) {
            runCompletion();
        }
        callback.onResult(null, error);
    }
}
