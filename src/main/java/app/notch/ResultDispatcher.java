/*
 * One CallCallback type serves many owners, with kind choosing how the target, token and callback
 * are read. Most kinds check the thread, check that the owner is still live, and compare the token
 * with the owner's counter. On a match they bump the counter and clear its in-flight handle, so a
 * second delivery with the same token is ignored. Then they route an error to the owner's failure
 * path or run the success continuation under the owner's guard. Other kinds only move the result
 * onto the main thread for a runnable or the owner to handle.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

// Delivers an async result to the owner selected by kind, ignoring results whose token is stale.
public final class ResultDispatcher implements CallCallback {
    public final int kind;
    public final Object target;
    public final long token;
    public final Object callback;

    /**
     * The two constructors differ only in parameter order; both fill the same four fields.
     */
    public ResultDispatcher(Object target, long generation, Object completion, int kind) {
        this.kind = kind;
        this.target = target;
        this.token = generation;
        this.callback = completion;
    }

    public ResultDispatcher(AutoCloseable closeable, Object callback, long generation, int kind) {
        this.kind = kind;
        this.target = closeable;
        this.callback = callback;
        this.token = generation;
    }

    @Override
    public final void onResult(Object value, Exception error) {
        switch (kind) {
            case 0: {
                GuardedTask task = (GuardedTask) target;
                MainThreadUtils.check();
                if (task.isCurrent()) {
                    long generation = task.attemptCount;
                    // Example: token 3 with attemptCount 3 runs and leaves attemptCount 4. A
                    // repeat or older delivery with 3 no longer matches.
                    if (token == generation) {
                        task.attemptCount = generation + 1L;
                        task.delegate = null;
                        if (error != null) {
                            task.fail(error);
                        } else {
                            Consumer consumer = (Consumer) callback;
                            task.runGuarded(new ConsumerRunnable2(consumer, value, 0));
                        }
                    }
                }
                return;
            }
            case 1: {
                MainThreadSubscriber poster = (MainThreadSubscriber) target;
                Consumer consumer = (Consumer) callback;
                // No token check here. Token, error, consumer and value go to ResultRunnable mode
                // 0, which runs through poster.post.
                poster.post(new ResultRunnable(poster, token, error, consumer, value, 0));
                return;
            }
            case 2: {
                AppearanceRequest request = (AppearanceRequest) target;
                if (request.callback != null) {
                    long generation = request.generation;
                    // Matches the token that AppearanceRequest.submit stored. The bump also covers
                    // a result arriving after finish, which had already bumped the counter.
                    if (token == generation) {
                        request.generation = generation + 1L;
                        request.cancellable = null;
                        if (error != null) {
                            request.fail(error);
                        } else {
                            // Success goes through runIfAttached, which checks again that the view
                            // is attached and cancels if not.
                            request.runIfAttached((Runnable) callback);
                        }
                    }
                }
                return;
            }
            case 3: {
                Void result = (Void) value;
                StartupSession session = (StartupSession) target;
                long requestToken = session.requestToken;
                // requestToken is not bumped here. On a match, success marks the session prepared
                // and starts it if a start was already asked for. An error resets it and reports
                // anything but a cancellation.
                if (token == requestToken) {
                    if (error == null) {
                        session.prepared = true;
                        if (session.startRequested) {
                            session.startNow();
                        }
                    } else {
                        session.reset();
                        if (!(error instanceof CancellationException)) {
                            session.reportError(error);
                        }
                    }
                }
                ((VoidCallback) callback).onResult(result, error);
                return;
            }
            case 4: {
                FaceUnlockController guardedTask = (FaceUnlockController) target;
                ((boolean[]) callback)[0] = true;
                if (guardedTask.isActive()) {
                    long attemptId = guardedTask.episodeToken;
                    // episodeToken is not bumped here; clearing pendingCheck marks the check as
                    // consumed.
                    if (token == attemptId) {
                        guardedTask.pendingCheck = null;
                        if (error != null) {
                            guardedTask.handleFailure(error);
                        } else {
                            try {
                                guardedTask.tryStart();
                            } catch (Exception starterError) {
                                // An exception from tryStart takes the same failure path as an
                                // error result.
                                guardedTask.handleFailure(starterError);
                            }
                        }
                    }
                }
                return;
            }
            case 5: {
                PagedContinuation session = (PagedContinuation) target;
                ScopedResources.requireMainThread();
                if (!session.cancelled) {
                    long generation = session.generation;
                    if (token == generation) {
                        session.generation = generation + 1L;
                        session.chained = null;
                        // A result for a session that is no longer active cancels it instead of
                        // being delivered.
                        if (!session.isActive()) {
                            session.cancel();
                        } else if (error != null) {
                            try {
                                session.fail(error);
                            } finally {
                                // In finally, so the session is cancelled even if fail throws.
                                session.cancel();
                            }
                        } else {
                            Consumer consumer = (Consumer) callback;
                            session.runGuarded(new ConsumerRunnable2(consumer, value, 2));
                        }
                    }
                }
                return;
            }
            case 6: {
                MainThreadCancellable mediaTask = (MainThreadCancellable) target;
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    throw new IllegalStateException("g2 requires Main");
                }
                if (mediaTask.isActive()) {
                    long generation = mediaTask.attemptId;
                    if (token == generation) {
                        mediaTask.attemptId = generation + 1L;
                        mediaTask.inner = null;
                        if (error != null) {
                            mediaTask.fail(error);
                        } else {
                            Consumer consumer = (Consumer) callback;
                            // Checked again just before the consumer runs; a consumer exception
                            // becomes a task failure.
                            if (mediaTask.isActive()) {
                                try {
                                    consumer.accept(value);
                                } catch (Exception consumerError) {
                                    mediaTask.fail(consumerError);
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 7: {
                HandlerTask loop = (HandlerTask) target;
                ScopedResources.requireMainThread();
                if (!loop.cancelled) {
                    long generation = loop.loopGen;
                    if (token == generation) {
                        loop.loopGen = generation + 1L;
                        loop.loopCancelable = null;
                        if (error != null) {
                            loop.finishFailure(error);
                        } else {
                            // Success passes the runnable to loadCurrentOrEmpty instead of running
                            // it directly.
                            loop.loadCurrentOrEmpty((Runnable) callback);
                        }
                    }
                }
                return;
            }
            case 8: {
                // A QuickContentController action session (sendAction): its result ends the session
                // on the main thread, as startSession's does.
                QuickContentController controller = (QuickContentController) target;
                // The value is dropped. The token and controller go to ResultCallback11 mode 2,
                // which is always posted, even when already on the main thread.
                Handler handler = controller.mainHandler;
                ResultCallback11 done = new ResultCallback11(2, token, controller);
                handler.post(() -> done.onResult(null, error));
                return;
            }
            case 9: {
                RecordingTask recordingTask = (RecordingTask) target;
                Consumer consumer = (Consumer) callback;
                // A zero delay still queues behind messages already pending on the task's looper.
                recordingTask.postDelayed(new ResultRunnable(recordingTask, token, error, consumer, value, 3), 0L);
                return;
            }
            case 10: {
                ActionState state = (ActionState) target;
                Consumer resumeConsumer = (Consumer) callback;
                ResultRunnable resumeAction = new ResultRunnable(state, token, error, resumeConsumer, value, 4);
                // Runs inline on the main thread, otherwise posts. post returns false when the
                // handler cannot take it, and that failure goes to state.fail.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    resumeAction.run();
                } else if (!state.listener.mainHandler.post(resumeAction)) {
                    state.fail(new IllegalStateException("Cannot resume native notification"));
                }
                return;
            }
            case 11: {
                ScopedContinuation continuation = (ScopedContinuation) target;
                SmallWeatherController.checkMainThread();
                if (!continuation.cancelled) {
                    long generation = continuation.generation;
                    if (token == generation) {
                        continuation.generation = generation + 1L;
                        continuation.delegate = null;
                        // A CancellationException, or a continuation that is no longer valid,
                        // cancels it instead of reporting a failure.
                        if (continuation.isValid() && !(error instanceof CancellationException)) {
                            if (error != null) {
                                continuation.fail(error);
                            } else {
                                Consumer consumer = (Consumer) callback;
                                continuation.runSafely(new ConsumerRunnable2(consumer, value, 8));
                            }
                        } else {
                            continuation.cancel();
                        }
                    }
                }
                return;
            }
            case 12: {
                Void result = (Void) value;
                NativeCallSession session = (NativeCallSession) target;
                long ownerSerial = session.ownerSerial;
                // inCallBusy is cleared only when the token still matches the session's serial.
                // The callback below runs either way.
                if (token == ownerSerial) {
                    session.inCallBusy = false;
                }
                ((ErrorDispatcher) callback).onResult(result, error);
                return;
            }
            case 13: {
                Boolean status = (Boolean) value;
                WeatherCallTask task = (WeatherCallTask) target;
                NativeCallSession.ensureMainThread();
                // A task that cannot run is cancelled before the token is even compared, so a
                // stale result can cancel it too.
                if (!task.canRun()) {
                    task.cancel();
                } else {
                    long generation = task.generation;
                    if (token == generation) {
                        task.generation = generation + 1L;
                        task.pendingCall = null;
                        if (error != null) {
                            task.finish(error);
                        } else {
                            Consumer statusCallback = (Consumer) callback;
                            task.runGuarded(new ConsumerRunnable2(statusCallback, status, 8));
                        }
                    }
                }
                return;
            }
            case 15:
            case 16: {
                // A music source step: 15 checks the source again before next runs, 16 does not.
                // (Kind 14 is the WeatherCallTask step below.)
                BindingHost host = (BindingHost) target;
                boolean checkAfter = kind == 15;
                // Delivered inline on the main thread, otherwise posted to the owner's handler
                // with the same arguments.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    host.deliverStep(token, value, error, checkAfter, (Consumer) callback);
                } else {
                    host.owner.handler.post(() -> host.deliverStep(token, value, error, checkAfter, (Consumer) callback));
                }
                return;
            }
            default: {
                // Any kind not matched above lands here, and its target must be a WeatherCallTask.
                WeatherCallTask task = (WeatherCallTask) target;
                NativeCallSession.ensureMainThread();
                if (!task.canRun()) {
                    task.cancel();
                } else {
                    long generation = task.generation;
                    if (token == generation) {
                        task.generation = generation + 1L;
                        task.pendingCall = null;
                        if (error != null) {
                            task.finish(error);
                        } else {
                            // Unlike kind 13, success runs the callback itself as a Runnable, and
                            // the value is ignored.
                            task.runGuarded((Runnable) callback);
                        }
                    }
                }
                return;
            }
        }
    }
}
