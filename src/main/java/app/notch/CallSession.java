/*
 * Carries one notification request through an ordered list of source stages, built once in the
 * constructor, and reports a single boolean outcome to the callback. advance starts the next stage
 * under a fresh sequence number, and child listeners call back with that number so stale results
 * are ignored. CALL stages and the final label lookup run as FutureTasks on the host's single
 * executor through submit. Other stages create child Cancelables held in childCancellable under
 * the object lock. cancel and complete share the active flag and the callback reference, so the
 * callback is invoked at most once, and fail always ends in finish.
 */
package app.notch;

import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import com.zentenix.notchscreenview.service.FloatingNotifService;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.ExecutorsKt;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs a notification through each of its matching source stages in turn and reports the outcome once.
 */
public final class CallSession implements Cancelable {
        /**
         * Shared producer that supplies the handler, executors, the producers set and the closed
         * flag used by every lifecycle method here.
         */
        public final NativeNotificationProducer host;
        /**
         * Starts true; cancel and complete flip it with getAndSet, so only the first of them goes
         * on to report.
         */
        public final AtomicBoolean active = new AtomicBoolean(true);
        /**
         * Holds the listener until reporting; getAndSet(null) hands it to exactly one reporter and
         * leaves null for any later caller.
         */
        public final AtomicReference callback;
        public final ArrayList<NotificationType> stages = new ArrayList<>();
        public final NotificationRecord5 request;
        public final ContainerCondition admissionCheck;
        public final MediaInfoProvider scheduler;
        /**
         * Position of the next stage to start; advance increments it before starting, and a value
         * equal to stages.size() means every stage has run and finish is next.
         */
        public int index;
        /**
         * Bumped for every started stage or ordinary admission; children carry the value they were
         * given. Example: the first stage runs as 1 and the second as 2, so a late error tagged 1
         * no longer matches and onChildError drops it.
         */
        public long sequence;
        /**
         * First failure recorded by fail; later calls keep it and only suppress child cancel
         * errors into it.
         */
        public Exception failure;
        /**
         * Last task passed to submit, kept so cancel can interrupt it.
         */
        public volatile FutureTask pendingTask;
        /**
         * Cancel handle of the running child; always read and swapped under the object lock.
         */
        public volatile Cancelable childCancellable;
        /**
         * Set by finish so the label lookup is submitted only once, even when both fail and
         * advance reach finish.
         */
        public boolean scheduled;
        /**
         * When non-null, isLive also requires it to still be the current
         * FloatingNotifService.instance.
         */
        public FloatingNotifService service;

        public CallSession(
                NativeNotificationProducer host, NotificationRecord5 request,
                ContainerCondition admissionCheck, MediaInfoProvider scheduler,
                FutureResultListener callback) {
            this.host = host;
            this.callback = new AtomicReference<>(callback);
            this.request = Objects.requireNonNull(request);
            this.admissionCheck = admissionCheck;
            this.scheduler = scheduler;
            // request.meta must be a NotificationKinds. The stage order is download, call, media,
            // alarm, stopwatch, timer, screen recording, voice recording. Stopwatch and timer are
            // skipped for the package named below.
            NotificationKinds kinds = (NotificationKinds) request.meta;
            // Order of the checks below is the stage order; categories must be a Set of
            // NotificationType.
            if (kinds.isDownload) stages.add(NotificationType.DOWNLOAD);
            if (((Set) request.categories).contains(NotificationType.CALL)) stages.add(NotificationType.CALL);
            if (((Set) request.categories).contains(NotificationType.MEDIA)) stages.add(NotificationType.MEDIA);
            if (kinds.isAlarm) stages.add(NotificationType.ALARM);
            if (!"com.alarm.alarmclock.clock".equals(
                    ((StatusBarNotification) request.notification).getPackageName())) {
                if (kinds.isStopwatch) {
                    stages.add(NotificationType.STOPWATCH);
                }
                if (kinds.isTimer) stages.add(NotificationType.TIMER);
            }
            if (kinds.isScreenRecording) {
                stages.add(NotificationType.SCREEN_RECORDING);
            }
            if (kinds.isVoiceRecording) {
                stages.add(NotificationType.VOICE_RECORDING);
            }
        }

        /**
         * Starts the stage at index. Example with stages [CALL, MEDIA]: the first call takes CALL
         * (index 0 to 1, sequence 1) and submits a NotificationCallable; the next call takes MEDIA
         * (index 1 to 2); a third call sees index 2 equal to the size and calls finish.
         */
        public final void advance() {
            // A retired session is cancelled rather than advanced, so the callback still gets its
            // false result.
            if (!isLive()) { cancel(); return; }
            if (index == stages.size()) { finish(); return; }
            NotificationType actual =
                    stages.get(index++);
            long intentSequence = ++sequence;
            // CALL runs as a task on the host's single executor instead of through a child source.
            if (actual == NotificationType.CALL) {
                submit(new FutureTask<>(new NotificationCallable(this, intentSequence)));
                return;
            }
            try {
                Cancelable cancellable;
                if (actual == NotificationType.MEDIA) {
                    // MEDIA stages go through the scene's music session controller; a missing
                    // controller becomes a failure through the catch below.
                    MusicIslandController controller =
                            ((ValueSupplier3) host.pendingRunnables).source.scene.musicSession;
                    if (controller == null) {
                        throw new AppRuntimeException(
                                "actual MEDIA child continuation");
                    }
                    cancellable = controller.createSource(
                            request, new FeatureFlagSupplier(this, 4),
                            null, new ProgressListener2(
                                    this, intentSequence, 1));
                } else {
                    // Every other stage type gets its child from the source held in
                    // animatingViews.
                    TaskLauncher source =
                            (TaskLauncher) ((ValueSupplier3) host.animatingViews).get();
                    if (source == null) {
                        throw new AppRuntimeException(
                                NativeNotificationProducer.describeSource(actual));
                    }
                    cancellable = source.createChild(actual, request,
                            new FeatureFlagSupplier(this, 4),
                            new ProgressListener2(
                                    this, intentSequence, 2));
                }
                // A null child becomes a NullPointerException, which the catch turns into fail.
                Cancelable reference =
                        Objects.requireNonNull(cancellable, "actual source child cancellation");
                boolean attached;
                // The lock pairs with cancel and fail, which swap childCancellable out under the
                // same lock. If the session was cancelled while the child was being created,
                // active is false and the child is cancelled here instead of being left running.
                synchronized (this) {
                    attached = active.get();
                    if (attached) childCancellable = reference;
                }
                if (!attached) reference.cancel();
            } catch (Throwable throwable) {
                fail(NativeNotificationProducer.toException(throwable));
            }
        }
        /**
         * Error path for a child started under intentSequence; stale or retired calls are ignored.
         */
        public final void onChildError(long intentSequence, Throwable throwable) {
            if (intentSequence != sequence || !isLive()) return;
            if (throwable instanceof CancellationException) { cancel(); return; }
            // These types, and any non-Exception throwable except NoClassDefFoundError, end the
            // session. Other exceptions, including NoClassDefFoundError, are logged and the
            // session moves on to the next stage.
            if (throwable instanceof AppRuntimeException
                    || throwable instanceof WrappedException
                    || throwable instanceof InvalidStateException
                    || throwable instanceof UnboundStateException
                    || (!(throwable instanceof Exception)
                            && !(throwable instanceof NoClassDefFoundError))) {
                fail(NativeNotificationProducer.toException(throwable)); return;
            }
            Exception exception = NativeNotificationProducer.toException(throwable);
            host.host.logActionFailure(exception); advance();
        }
        /**
         * True only while the session is active, the host is open, the host session is bound, the
         * admission check passes and the service, if set, is still current.
         */
        public final boolean isLive() {
            return active.get() && !host.closed
                    && ((NotificationSession) ((ConditionCheck) host.session).target).isBound()
                    && admissionCheck.getAsBoolean()
                    && (service == null
                            || service == FloatingNotifService.instance);
        }
        /**
         * getAndSet makes the body run once and turns it into a no-op after complete.
         */
        @Override public final void cancel() {
            if (!active.getAndSet(false)) return;
            // Removes Task posts that postOnHandler tagged with this session as token.
            host.handler.removeCallbacksAndMessages(this);
            FutureTask task = pendingTask;
            if (task != null) task.cancel(true);
            Cancelable cancellable;
            synchronized (this) {
                cancellable = childCancellable;
                childCancellable = null;
            }
            // An error from cancelling the child is suppressed into this exception instead of
            // being thrown.
            CancellationException cancellation = new CancellationException("Source parent/event retired");
            if (cancellable != null) {
                try { cancellable.cancel(); }
                catch (Throwable throwable) { cancellation.addSuppressed(throwable); }
            }
            ((ConcurrentHashMap.KeySetView) host.producers).remove(this);
            FutureResultListener consumer = (FutureResultListener) callback.getAndSet(null);
            // The consumer receives FALSE together with the cancellation.
            if (consumer != null) consumer.onResult(Boolean.FALSE, cancellation);
        }
        /**
         * Records the first failure, cancels the running child and calls finish so the label
         * lookup still runs. InvalidStateException and UnboundStateException are rewrapped as
         * AppRuntimeException, with the original kept as the cause.
         */
        public final void fail(Exception exception) {
            if (!isLive() || exception instanceof CancellationException) { cancel(); return; }
            if (failure == null) {
                Exception effective = exception;
                if (effective instanceof InvalidStateException
                        || effective instanceof UnboundStateException) {
                    Exception replacement = new AppRuntimeException(
                            effective.getMessage());
                    replacement.initCause(effective);
                    effective = replacement;
                }
                failure = effective;
            }
            Cancelable cancellable;
            synchronized (this) {
                cancellable = childCancellable;
                childCancellable = null;
            }
            if (cancellable != null) {
                try { cancellable.cancel(); }
                catch (Throwable throwable) {
                    // Guard is needed because addSuppressed rejects the throwable itself.
                    if (throwable != failure) failure.addSuppressed(throwable);
                }
            }
            finish();
        }
        /**
         * Reports true when exception is null and false otherwise; a session that is no longer
         * live reports through cancel instead.
         */
        public final void complete(Exception exception) {
            if (!isLive()) { cancel(); return; }
            if (!active.getAndSet(false)) return;
            host.handler.removeCallbacksAndMessages(this);
            ((ConcurrentHashMap.KeySetView) host.producers).remove(this);
            FutureResultListener consumer = (FutureResultListener) callback.getAndSet(null);
            if (consumer != null) consumer.onResult(exception == null, exception);
        }
        /**
         * Media requests go straight to advance. Any other request runs a BackgroundTaskCallable
         * on the IO dispatcher under a fresh sequence, and its cancel handle is stored like a
         * stage child.
         */
        public final void admitOrdinary() {
            if (!isLive()) { cancel(); return; }
            if (((Set) request.categories).contains(NotificationType.MEDIA)) { advance(); return; }
            long intentSequence = ++sequence;
            FeatureFlagSupplier updateAction = new FeatureFlagSupplier(this, 4);
            ProgressListener2 progressListener = new ProgressListener2(
                    this, intentSequence, 3);
            NotifController admitter = (NotifController) request.source;
            // A retirement detected here reaches the caller as a CancellationException rather than
            // through cancel.
            if (!isLive()) {
                throw new CancellationException("Source ordinary admission retired");
            }
            // The coroutine library's IO dispatcher, started on first use.
            Executor ioDispatcher = ExecutorsKt.asExecutor(Dispatchers.getIO());
            if (ioDispatcher == null) {
                throw new AppRuntimeException("actual source ordinary IO dispatcher");
            }
            FutureTask task = new FutureTask<>(
                    new BackgroundTaskCallable(admitter, request, updateAction, progressListener, 2));
            ioDispatcher.execute(task);
            // Cancelling the handle interrupts the background task.
            Cancelable cancellable = () -> task.cancel(true);
            boolean attached;
            synchronized (this) {
                attached = active.get();
                if (attached) childCancellable = cancellable;
            }
            if (!attached) cancellable.cancel();
        }
        /**
         * Posts at the current uptime with this session as token so cancel can remove it; a post
         * the handler refuses cancels the session.
         */
        public final void postOnHandler(Runnable action) {
            if (active.get() && !host.handler.postAtTime(new Task(this, 15, action),
                    this, SystemClock.uptimeMillis())) cancel();
        }
        public final void submit(FutureTask task) {
            // Stored before the active check so a concurrent cancel can still find and cancel the
            // task.
            pendingTask = task;
            if (!active.get()) { task.cancel(true); return; }
            try { host.host.singleExecutor.execute(task); }
            catch (RuntimeException rejected) {
                task.cancel(true);
                Exception error = this.failure != null ? this.failure : rejected;
                complete(error);
            }
        }
        /**
         * Submits the LabelLookupTask once; a retired session is cancelled instead.
         */
        public final void finish() {
            if (!isLive()) { cancel(); return; }
            if (scheduled) return;
            scheduled = true;
            FutureTask task = new FutureTask<>(new LabelLookupTask(this, 1));
            submit(task);
        }
    }
