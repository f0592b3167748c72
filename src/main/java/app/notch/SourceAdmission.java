/*
 * Admits a notification request to a source and reports one FailureReport to the callback. In
 * async mode it calls the container's startAdmission; otherwise it chooses the media controller or
 * the action dispatcher from the request's categories. Both paths raise starting around the start
 * call so results arriving during it are held and handled after it returns, and an operation
 * started after completion is cancelled. complete checks finished under the object's lock, so only
 * the first outcome reaches the callback. request, context and asyncMode are read by run, so they
 * must be set before it.
 */
package app.notch;

import android.content.Context;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CancellationException;

public final class SourceAdmission implements Cancelable {
    public final NotifController source;
    public final ConditionCheck environment;
    public final ErrorDispatcher callback;
    /**
     * Its categories go into every report; only cancel tolerates a null request.
     */
    public NotificationRecord5 request;
    /**
     * The handle returned by the start call, stored only if not yet finished; complete takes and
     * clears it.
     */
    public Cancelable operation;
    public boolean finished;
    /**
     * True only while the start call runs; a result arriving then is stored instead of finishing.
     */
    public boolean starting;
    public boolean asyncMode;
    public boolean resultReady;
    /**
     * Records whether complete asked for cancellation; the sync path cancels a late operation only
     * when this is true.
     */
    public boolean cancelRunning;
    public FailureReport result;
    public Exception failure;
    public Boolean mediaResult;
    public Exception mediaFailure;
    public Context context;
    /**
     * Set when an async result arrived during starting; run replays result and failure once the
     * start call returns.
     */
    public boolean resultDeferred;

    public SourceAdmission(NotifController source, ConditionCheck environment, ErrorDispatcher callback) {
        this.source = source;
        this.environment = environment;
        this.callback = callback;
    }

    public static void run(SourceAdmission openSource) {
        if (openSource.asyncMode) {
            try {
                // Checked before starting; a false result reports cancellation through cancel.
                if (!openSource.canProceed()) {
                    openSource.cancel();
                    return;
                }
                synchronized (openSource) {
                    openSource.starting = true;
                }
                // 启动期间到达的结果先暂存，启动返回后再处理。
                Cancelable started = ((Container) openSource.source.target).startAdmission(
                        openSource.source, openSource.request, openSource.context, openSource::canProceed, openSource::finishWith, (report, error) -> {
                            synchronized (openSource) {
                                if (openSource.starting) {
                                    openSource.resultDeferred = true;
                                    openSource.result = report;
                                    openSource.failure = error;
                                    return;
                                }
                            }
                            openSource.finishWith(report, error);
                        });
                boolean cancelStarted;
                boolean finish;
                FailureReport report;
                Exception failure;
                // If completion happened during the start call, the returned operation is not
                // stored and is cancelled; otherwise a held result is replayed.
                synchronized (openSource) {
                    openSource.starting = false;
                    cancelStarted = openSource.finished;
                    if (!cancelStarted) {
                        openSource.operation = started;
                    }
                    finish = !cancelStarted && openSource.resultDeferred;
                    report = openSource.result;
                    failure = openSource.failure;
                }
                if (cancelStarted) {
                    started.cancel();
                }
                if (finish) {
                    openSource.finishWith(report, failure);
                }
            } catch (Exception | LinkageError error) {
                synchronized (openSource) {
                    openSource.starting = false;
                }
                openSource.finishWith(null, error instanceof Exception exception ? exception : new WrappedException(error));
            }
            return;
        }

        try {
            if (!openSource.canProceed()) {
                openSource.cancel();
                return;
            }
            boolean mediaOnly = NotifController.isMediaOnly((Set) openSource.request.categories);
            MusicIslandController boundMedia = mediaOnly ? ((Container) openSource.source.target).mediaController() : null;
            ActionDispatcher boundControl = mediaOnly ? null : ((Container) openSource.source.target).actionDispatcher();
            // A missing controller or dispatcher reports code 5/13 without a cancel attempt, since
            // nothing was started.
            if (mediaOnly ? boundMedia == null : boundControl == null) {
                openSource.complete(new FailureReport(5, 13, (Set) openSource.request.categories,
                        mediaOnly ? "FloatingNotifService$b MEDIA continuation"
                                : "FloatingNotifService$b source parent continuation", null), false);
                return;
            }
            synchronized (openSource) {
                openSource.starting = true;
            }
            Cancelable started;
            // 启动期间到达的结果先暂存，启动返回后再处理。
            if (mediaOnly) {
                started = boundMedia.createSource(openSource.request, openSource::canProceed, new FutureResultListener(openSource, 1), null);
            } else {
                Container host = (Container) openSource.source.target;
                started = boundControl.submitRequest(openSource.request, openSource::canProceed, host::post,
                        new FutureResultListener(openSource, 1));
            }
            boolean cancelStarted;
            boolean finishReady;
            Boolean mediaStatus;
            Exception mediaException;
            synchronized (openSource) {
                openSource.starting = false;
                // Unlike the async path, a late operation is cancelled only when the completion
                // asked for cancellation.
                cancelStarted = openSource.finished && openSource.cancelRunning;
                if (!openSource.finished) {
                    openSource.operation = started;
                }
                finishReady = !openSource.finished && openSource.resultReady;
                mediaStatus = openSource.mediaResult;
                mediaException = openSource.mediaFailure;
            }
            if (cancelStarted) {
                started.cancel();
            }
            // A media result that arrived during the start call is handled now, outside the lock.
            if (finishReady) {
                openSource.finishMedia(mediaStatus, mediaException);
            }
        } catch (AppRuntimeException error) {
            synchronized (openSource) {
                openSource.starting = false;
            }
            openSource.complete(new FailureReport(5, 14, (Set) openSource.request.categories,
                    error.getMessage(), null), true);
        } catch (Exception | LinkageError error) {
            synchronized (openSource) {
                openSource.starting = false;
            }
            openSource.complete(new FailureReport(6, 15,
                    (Set) openSource.request.categories, null, error), true);
        }
    }

    /**
     * finished is read under the lock, but the environment check runs outside it.
     */
    public boolean canProceed() {
        synchronized (this) {
            if (finished) {
                return false;
            }
        }
        return environment.getAsBoolean();
    }

    /**
     * The first call wins and later ones return silently; the stored operation is cancelled
     * outside the lock.
     */
    public void complete(FailureReport completed, boolean cancelOperation) {
        Cancelable current;
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
            cancelRunning = cancelOperation;
            current = operation;
            operation = null;
        }
        if (cancelOperation && current != null) {
            try {
                current.cancel();
            } catch (Exception | LinkageError error) {
                // A failure while cancelling is added as suppressed to the report's cause, or
                // replaces the report with 6/15 when there is no cause.
                if (completed.cause != null) {
                    if (completed.cause != error) {
                        completed.cause.addSuppressed(error);
                    }
                } else {
                    completed = new FailureReport(6, 15,
                            completed.categories, null, error);
                }
            }
        }
        callback.onResult(completed, null);
    }

    /**
     * Reports 6/15 with a CancellationException and empty categories if no request was set.
     */
    @Override
    public void cancel() {
        complete(new FailureReport(6, 15,
                request == null ? Collections.emptySet() : (Set) request.categories, null, new CancellationException(
                "Source admission cancelled")), true);
    }

    /**
     * Maps a result: a failed environment cancels, AppRuntimeException gives 5/14, other errors
     * give 6/15 unwrapped, a null report gives 5/14, and a real report passes through without
     * cancelling.
     */
    public void finishWith(FailureReport terminal, Exception error) {
        if (!environment.getAsBoolean()) {
            cancel();
            return;
        }
        if (error instanceof AppRuntimeException) {
            complete(new FailureReport(5, 14,
                    (Set) request.categories, error.getMessage(), error), true);
        } else if (error != null) {
            complete(new FailureReport(6, 15,
                    (Set) request.categories, null, error instanceof WrappedException wrapped ? wrapped.cause : error), true);
        } else if (terminal == null) {
            complete(new FailureReport(5, 14,
                    (Set) request.categories, "Actual post-cleanup ordinary continuation result", null), true);
        } else {
            complete(terminal, false);
        }
    }

    /**
     * Only Boolean.TRUE gives 4/1 without cancelling; false or null give 5/13, and any exception
     * while mapping gives 6/15.
     */
    public void finishMedia(Boolean completed, Exception error) {
        try {
            if (!environment.getAsBoolean()) {
                cancel();
                return;
            }
            if (error instanceof AppRuntimeException) {
                complete(new FailureReport(5, 14,
                        (Set) request.categories, error.getMessage(), error), true);
                return;
            }
            if (error != null) {
                Throwable cause = error instanceof WrappedException wrapped ? wrapped.cause : error;
                complete(new FailureReport(6, 15,
                        (Set) request.categories, null, cause), true);
                return;
            }
            if (!Boolean.TRUE.equals(completed)) {
                complete(new FailureReport(5, 13,
                        (Set) request.categories, "FloatingNotifService$b MEDIA continuation", null), true);
                return;
            }
            complete(new FailureReport(4, 1, (Set) request.categories, null, null), false);
        } catch (Exception | LinkageError failure) {
            complete(new FailureReport(6, 15,
                    (Set) request.categories, null, failure), true);
        }
    }

}
