/*
 * Manages the expanded and small DOWNLOAD_UPLOAD island views of a NativeScene. showDownloadLayout
 * inflates and binds the expanded layout once, wires its buttons and posts the first task.
 * refresh, refreshTask and the PolicyContinuation callbacks then feed readings and abort pending
 * work. Work runs as CancellableTask2 objects whose failures go through handleError. resetTasks
 * cancels the current presentation and tasks and bumps stateVersion, the counter reported through
 * getTimeout. Most entry points check that they run on the main looper, and close tears everything
 * down once, leaving isActive false.
 */
package app.notch;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zentenix.notchscreenview.customviews.CircularProgressView;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.BooleanSupplier;

/* Controls the DOWNLOAD_UPLOAD island layouts and their pending tasks. */
public final class DownloadIslandController
        implements AutoCloseable, PolicyContinuation {
    public final NativeScene host;
    public final IslandAnimationController downloadController;
    /**
     * Tasks still live. close copies this set while holding its monitor and cancels the copies, so
     * any other access to it should synchronize on the same set.
     */
    public final HashSet activeTasks = new HashSet();
    /**
     * Bound to the main looper; close removes only the callbacks and messages posted with this
     * controller as token.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final CornerRadiusController downloadPresenter;
    /**
     * Progress model handed to the view binder; resetDownloadViews clears it field by field when
     * no binder exists yet.
     */
    public final DownloadModel progressState = new DownloadModel();
    public DownloadNotificationViews viewBinder;
    public RelativeLayout downloadLayout;
    public MotionLayout motionLayout;

    public long downloadedBytes;
    public boolean isReceiverRegistered;
    // Set once by the island show step, so the source is started only once.
    public boolean started;
    public boolean isPaused;
    public long totalBytes;
    public int lastState = -1;
    /**
     * Counter that is only ever incremented, by refresh and resetTasks, and is reported to
     * PolicyContinuation through getTimeout.
     */
    public long stateVersion;
    public boolean suppressed;

    /**
     * Presentation currently in charge. onChargingResult compares against it by identity, and
     * resetTasks clears it before cancelling it.
     */
    public IslandPresentation activeTask;
    public CancellableTask2 pendingTask;
    public CancellableTask2 secondaryTask;
    public boolean actionRunning;
    /** Axis of the pending swipe dismissal of the band: true horizontal, false vertical. */
    public boolean dismissHorizontal;
    public boolean layoutAttached;
    public ListenerRegistration downloadStream;
    public RelativeLayout visibleLayout;
    public NotificationActionTask dismissCallback;
    /**
     * Volatile so that isActive, which does not check the thread, sees a close made on the main
     * looper.
     */
    public volatile boolean isClosed;
    /** The notification that owns the island and its completed reading. */
    public final LiveState liveState = new LiveState();

    /**
     * Must be built on the main looper. The corner-radius presenter gets the host's config, the
     * host, the session's animation controller, the main handler, the DOWNLOAD defaults and this
     * controller.
     */
    public DownloadIslandController(NativeScene host) {
        ensureMainThread();
        this.host = Objects.requireNonNull(host);
        this.downloadController = host.session.getAnimationController();
        Defaults defaults = Defaults.DOWNLOAD;
        this.downloadPresenter = new CornerRadiusController(
                host.config, host, downloadController, mainHandler, defaults, this);
    }

    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Download requires Main");
        }
    }

    /**
     * Unwraps one ExecutionException level when its cause is an Exception, then sorts the failure.
     * For example, a CancellationException wrapped in an ExecutionException aborts the task with
     * that cancellation and is not logged.
     */
    public static void handleError(
            DownloadIslandController controller,
            CancellableTask2 task,
            Exception error) {
        Exception failure = error;
        if (failure instanceof ExecutionException
                && failure.getCause() instanceof Exception) {
            failure = (Exception) failure.getCause();
        }
        if (failure instanceof CancellationException
                || failure instanceof InvalidStateException) {
            task.abort(failure);
            return;
        }
        // Other failures are logged and retried after a delay.
        controller.host.logActionFailure(failure);
        // Every failure of the other kind gets the same fixed 3000 ms delay before ChargeTask code
        // 5 runs on the task.
        task.postDelayed(
                new ChargeTask(controller,
                        task,
                        5),
                3000L);
    }

    /**
     * Builds a task gated by ConditionCheck code 8 that reports to the caller's callback and hands
     * ChargeTask code 9 to runIfActive. It returns a CancelAction4 bound to that same task, so the
     * caller can cancel it.
     */
    public Cancelable startDownloadTask(ResultCallback12 callback) {
        ensureMainThread();
        CancellableTask2 task = new CancellableTask2(
                this,
                new ConditionCheck(this,
                        8),
                callback);
        task.runIfActive(new ChargeTask(this,
                task,
                9));
        return new CancelAction4(this,
                task,
                2);
    }

    /**
     * Rotation 0 or 180 counts as portrait and 90 or 270 as landscape; any exception while reading
     * the rotation yields true.
     */
    public boolean isPortrait() {
        try {
            int rotation = host.config
                    .windowManager
                    .getDefaultDisplay()
                    .getRotation();
            return rotation == Surface.ROTATION_0
                    || rotation == Surface.ROTATION_180;
        } catch (Exception ignored) {
            return true;
        }
    }

    /**
     * Does nothing for a null intent. On API 34 and later it sends with ActivityOptions passed
     * through WindowCompat.allowBackgroundStartInPlace. If that PendingIntent was cancelled, it
     * starts the creator package's launch intent when one exists, and still logs the failure.
     */
    public void sendIntent(PendingIntent pendingIntent) {
        NativeScene notch = host;
        if (pendingIntent == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ActivityOptions options = ActivityOptions.makeBasic();
                WindowCompat.allowBackgroundStartInPlace(options);
                try {
                    pendingIntent.send(options.toBundle());
                } catch (PendingIntent.CanceledException e) {
                    // Fall back to launching the creator app.
                    String packageName = pendingIntent.getCreatorPackage();
                    Intent launchIntent = packageName == null
                            ? null
                            : notch.service.getPackageManager()
                            .getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        notch.service.startActivity(launchIntent);
                    }
                    notch.logActionFailure(e);
                }
                // Returning here keeps the API 34 path from also calling the plain send below.
                return;
            }
            pendingIntent.send();
        } catch (Exception e) {
            notch.logActionFailure(e);
        }
    }

    /**
     * When not immediate, it first posts StateRunnable2(5, false) to the main thread, the same
     * step close takes. It then submits the condition to the host with a DeferredSupplier carrying
     * the callback, a ConstantSupplier(0) fallback and NotificationActionTask code 10, and casts
     * the host's result to Cancelable.
     */
    public Cancelable runTask(BooleanSupplier condition, ResultCallback12 callback, boolean immediate) {
        if (!immediate) {
            NotchFocusController.runOnMain(new StateRunnable2(5, false));
        }
        ConstantSupplier fallback = new ConstantSupplier(0);
        NotificationActionTask unbind = new NotificationActionTask(this, 10);
        NativeScene notch = host;
        return (Cancelable) notch
                .submit(condition, new DeferredSupplier(notch, immediate, callback, fallback, unbind, condition));
    }

    /**
     * True only when all of these hold: the controller is not closed, the host's service is
     * active, and either the expanded layout is not inflated yet or it is still a child of
     * expandedContainer and bound as the DOWNLOAD_UPLOAD expanded slot. A layout that is detached
     * or replaced in the slot makes this false.
     */
    @Override
    public boolean isActive() {
        if (!isClosed
                && host.isActiveService(host.service)) {
            RelativeLayout layout = downloadLayout;
            if (layout == null || (layout.getParent() == host.views.expandedContainer
                    && host.state.expandedSlot(LayoutType.DOWNLOAD_UPLOAD).view == downloadLayout)) {
                return true;
            }
        }
        return false;
    }

    /** A new progress reading: a swipe-out still running from before no longer hides the band. */
    public void refresh() {
        ensureMainThread();
        stateVersion++;
    }

    /**
     * Returns without effect once inactive; otherwise it posts ChargeTask code 4 on a fresh task
     * from createTask.
     */
    public void refreshTask() {
        ensureMainThread();
        if (!isActive()) {
            return;
        }
        CancellableTask2 task = createTask();
        task.post(new ChargeTask(this,
                task,
                4));
    }

    /**
     * The three PolicyContinuation readings map to this controller's fields: getTimeout returns
     * stateVersion, getStartTime returns totalBytes and getDuration returns downloadedBytes.
     */
    @Override
    public long getTimeout() {
        return stateVersion;
    }

    @Override
    public long getStartTime() {
        return totalBytes;
    }

    @Override
    public long getDuration() {
        return downloadedBytes;
    }

    @Override
    public boolean onChargingResult(IslandPresentation controller) {
        return activeTask == controller;
    }

    /**
     * Clears the download views only when the model is marked completed, then aborts the secondary
     * task with no failure; the field itself is left set.
     */
    @Override
    public void onReturn() {
        if (progressState.completed) {
            resetDownloadViews();
        }
        CancellableTask2 task = secondaryTask;
        if (task != null) {
            task.abort(null);
        }
    }

    @Override
    public void onError(String action) {
    }

    /**
     * Aborts the pending task with no failure; the reference stays until resetTasks clears it.
     */
    @Override
    public void onSourceOpening() {
        CancellableTask2 task = pendingTask;
        if (task != null) {
            task.abort(null);
        }
    }

    @Override
    public void close() {
        // Idempotent. The first call sets isClosed at once, so isActive is already false while
        // every later teardown step runs.
        ensureMainThread();
        if (isClosed) {
            return;
        }
        isClosed = true;
        resetTasks();
        NotchFocusController.runOnMain(new StateRunnable2(5, false));
        // Cancels a snapshot of activeTasks taken under the set's own lock.
        HashSet tasks;
        synchronized (activeTasks) {
            tasks = new HashSet(activeTasks);
        }
        for (CancellableTask2 task : (HashSet<CancellableTask2>) tasks) {
            task.cancel();
        }
        // Closes the download stream, logging rather than rethrowing any failure, and clears the
        // field either way.
        ListenerRegistration registration = downloadStream;
        if (registration != null) {
            try {
                ResourceUtils.closeExecutorOrCloseable(registration);
            } catch (Exception e) {
                host.logActionFailure(e);
            }
        }
        downloadStream = null;
        // Guarded by the flag because unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered.
        if (isReceiverRegistered) {
            host.service.unregisterReceiver(receiver);
            isReceiverRegistered = false;
        }
        mainHandler.removeCallbacksAndMessages(this);
        resetDownloadViews();
        // When the layout was inflated, the seven interactive views lose their click and touch
        // listeners. The layout's animations are cancelled, and it is hidden, detached from
        // geometry, removed from expandedContainer and unbound from the slot. The downloadLayout
        // field still holds the layout afterwards.
        if (downloadLayout != null) {
            int[] resIds = {
                R.id.bgDownloadUploadNotch,
                R.id.btn_cancel_download,
                R.id.btn_cancel_playStore,
                R.id.btn_pause_download,
                R.id.btn_resume_download,
                R.id.btnSensitiveDownload,
                R.id.btnOpenApp
            };
            int resId;
            for (int i = 0; i < 7; i++) {
                resId = resIds[i];
                View view = downloadLayout.findViewById(resId);
                view.setOnClickListener(null);
                view.setOnTouchListener(null);
            }
            ResourceUtils.cancelLayoutAnimation(downloadLayout, null);
            downloadLayout.setVisibility(View.GONE);
            NotificationSession session = host.session;
            NotificationSession.requireMainThread();
            session.geometry.detach(downloadLayout);
            ViewGroup container = host.views.expandedContainer;
            if (downloadLayout.getParent() == container) {
                container.removeView(downloadLayout);
            }
            host.state.bindExpandedView(
                    LayoutType.DOWNLOAD_UPLOAD, null);
        }
        // Both DOWNLOAD_UPLOAD slots are hidden even when the expanded layout was never inflated,
        // and the small scroller gets a page change of 1 for the small view.
        host.state.setExpandedVisibility(
                LayoutType.DOWNLOAD_UPLOAD, View.GONE);
        View smallView = host.state
                .smallSlot(NotchLayoutType.DOWNLOAD_UPLOAD).view;
        smallView.setVisibility(View.GONE);
        host.views.smallScroller
                .applyPageChange(1, (FlexibleRelativeLayout) smallView, null, true);
        host.state
                .setSmallVisibility(NotchLayoutType.DOWNLOAD_UPLOAD, View.GONE);
        // The presenter is closed only after every view has been detached and hidden.
        downloadPresenter.close();
        isClosed = true;
    }

    /**
     * Bumps stateVersion and cancels the layout animation only if the layout was attached.
     * activeTask is cleared before cancel runs, so onChargingResult already returns false for that
     * presentation while it cancels. Pending and secondary tasks are cancelled only if not already
     * cancelled, and both fields end null.
     */
    public void resetTasks() {
        stateVersion++;
        if (layoutAttached && downloadLayout != null) {
            ResourceUtils.cancelLayoutAnimation(downloadLayout, null);
        }
        layoutAttached = false;
        IslandPresentation controller = activeTask;
        activeTask = null;
        if (controller != null) {
            controller.cancel();
        }
        CancellableTask2 task = pendingTask;
        if (task != null && !task.cancelled) {
            task.cancel();
        }
        CancellableTask2 secondaryTask = this.secondaryTask;
        if (secondaryTask != null && !secondaryTask.cancelled) {
            secondaryTask.cancel();
        }
        this.secondaryTask = null;
        pendingTask = null;
    }

    /**
     * With a view binder present, the reset is left wholly to it. Before showDownloadLayout has
     * built one, this clears the static RenderHelper.cachedTag and every field of progressState.
     * It then hides the small progress view, removes its spinner runnable and clears any Glide
     * request on the small app icon.
     */
    public void resetDownloadViews() {
        DownloadNotificationViews viewHolder = this.viewBinder;
        if (viewHolder != null) {
            viewHolder.resetViews();
            return;
        }
        RenderHelper.cachedTag = null;
        DownloadModel state = progressState;
        state.tag = null;
        state.contentIntent = null;
        state.max = 0;
        state.progress = 0;
        state.detail = null;
        state.label = null;
        state.sourceId = null;
        state.icon = null;
        state.paused = false;
        state.completed = false;
        state.indeterminateShown = false;
        View smallView = host.state
                .smallSlot(NotchLayoutType.DOWNLOAD_UPLOAD).view;
        CircularProgressView progressView = (CircularProgressView)
                DownloadNotificationViews.requireView(smallView, R.id.small_progressView, CircularProgressView.class);
        progressView.setVisibility(View.GONE);
        progressView.removeCallbacks(progressView.spinnerRunnable);
        View iconView = (ImageView)
                DownloadNotificationViews.requireView(smallView, R.id.imgAppIconSmall, ImageView.class);
        RequestManager requestManager = Glide.with(iconView.getContext());
        requestManager.clear(iconView);
    }

    /**
     * Runs the action only while isActive holds and the expanded layout exists and is shown;
     * otherwise it returns without running it. actionRunning is set before the call, and an
     * exception from the action is logged, not rethrown.
     */
    public void runIfVisible(Runnable action) {
        ensureMainThread();
        if (!isActive()) {
            return;
        }
        RelativeLayout layout = downloadLayout;
        if (layout == null || !layout.isShown()) {
            return;
        }
        actionRunning = true;
        try {
            action.run();
        } catch (Exception e) {
            "action-failed:".concat(e.getClass().getSimpleName());
            host.logActionFailure(e);
        }
    }

    public void hideIfIdle(boolean immediate) {
        ensureMainThread();
        // Acts only when the controller is not closed and the expanded slot's visibility is 0,
        // which is View.VISIBLE. It then cancels tasks, hides the expanded and visible layouts,
        // marks the slot GONE and calls hideIfEmpty on the animation controller.
        if (isClosed
                || host.state
                        .expandedSlot(LayoutType.DOWNLOAD_UPLOAD).visibility != 0) {
            return;
        }
        resetTasks();
        if (downloadLayout != null) {
            ResourceUtils.cancelLayoutAnimation(downloadLayout, null);
            downloadLayout.setVisibility(View.GONE);
            // Alpha is put back to 1 after hiding, so the layout is opaque the next time it is
            // made visible.
            downloadLayout.setAlpha(1.0F);
        }
        if (visibleLayout != null) {
            visibleLayout.setVisibility(View.GONE);
        }
        host.state.setExpandedVisibility(
                LayoutType.DOWNLOAD_UPLOAD, View.GONE);
        downloadController.hideIfEmpty();
    }

    /**
     * Inflates the expanded layout only once; later calls return at once because downloadLayout is
     * already set.
     */
    public void showDownloadLayout() {
        ensureMainThread();
        if (downloadLayout != null) {
            return;
        }
        // The expanded container is passed for layout params only (attachToRoot false), and
        // addExpandedPage adds the layout afterwards.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
                host.views.emptySmallLayout.getContext())
                .inflate(
                        R.layout.layout_notch_big_download,
                        host.views.expandedContainer,
                        false);
        RelativeLayout visibleLayoutView = (RelativeLayout)
                DownloadNotificationViews.requireView(layout, R.id.visibleDownloadLayout, RelativeLayout.class);
        MotionLayout motion = (MotionLayout)
                DownloadNotificationViews.requireView(layout, R.id.downloadMotionLayout, MotionLayout.class);
        host.views.addExpandedPage(layout);
        // These fields are set before the binder is built and the slot bound, because those steps
        // read downloadLayout, visibleLayout and motionLayout.
        downloadLayout = layout;
        visibleLayout = visibleLayoutView;
        motionLayout = motion;
        View smallView = host.state
                .smallSlot(NotchLayoutType.DOWNLOAD_UPLOAD).view;
        NotificationSession session = host.session;
        Objects.requireNonNull(session);
        ServiceCallFunction sessionCall = new ServiceCallFunction(session);
        viewBinder = new DownloadNotificationViews(
                smallView, downloadLayout, progressState, sessionCall);
        host.state.bindExpandedView(
                LayoutType.DOWNLOAD_UPLOAD, downloadLayout);
        NotificationSession geometrySession = host.session;
        NotificationSession.requireMainThread();
        geometrySession.geometry.attach(downloadLayout, null);
        downloadPresenter.bindExpandedViews(
                downloadLayout,
                visibleLayout,
                motionLayout,
                new DimenSupplier(2));

        View backgroundView = DownloadNotificationViews.requireView(
                downloadLayout, R.id.bgDownloadUploadNotch, View.class);
        backgroundView.setOnTouchListener(
                host.session.touchListener());
        // Each control gets a NavigationClickListener with its own code, from 0 to 6. The
        // background also keeps the session's touch listener.
        viewBinder.cancelDownloadButton.setOnClickListener(
                new NavigationClickListener(this,
                        1));
        viewBinder.cancelPlayStoreButton.setOnClickListener(
                new NavigationClickListener(this,
                        2));
        viewBinder.pauseDownloadButton.setOnClickListener(
                new NavigationClickListener(this,
                        3));
        viewBinder.resumeDownloadButton.setOnClickListener(
                new NavigationClickListener(this,
                        4));
        backgroundView.setOnClickListener(
                new NavigationClickListener(this,
                        5));
        viewBinder.sensitiveDownloadButton.setOnClickListener(
                new NavigationClickListener(this,
                        6));
        viewBinder.openAppButton.setOnClickListener(
                new NavigationClickListener(this, 0));

        // The first task is posted only after every view and listener is bound.
        CancellableTask2 task = createTask();
        task.post(new ChargeTask(this,
                task,
                0));
    }

    /**
     * Tasks made here share ConditionCheck code 8 with startDownloadTask but report through
     * ErrorDispatcher code 2 instead of a caller's callback.
     */
    public CancellableTask2 createTask() {
        return new CancellableTask2(
                this,
                new ConditionCheck(this,
                        8),
                new ErrorDispatcher(this,
                        2));
    }

    /**
     * Passed to unregisterReceiver in close whenever isReceiverRegistered is set.
     */
    public final EventReceiver receiver = new EventReceiver(this,
            4);
}
