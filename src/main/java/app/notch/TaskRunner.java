/*
 * Collects many unrelated deferred steps behind one Runnable so they can be posted to handlers,
 * executors and views, and run() dispatches on kind. Each branch casts first, second and third to
 * the types it expects, so the fields must be filled in the order that branch reads them, or run()
 * fails with a ClassCastException. Many branches do blocking or fallible work on the current
 * thread and then post a result or error through a handler or runOnUiThread. Several others clear
 * a pending-task field and call a consumer only while their request is still valid.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Notification;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.json.JSONObject;

/* Runnable whose work is picked by kind; first, second and third hold that variant's arguments. */
public final class TaskRunner implements Runnable {
    /**
     * Kinds 0 to 28 have their own branch; any other value runs the default branch, which expects
     * a task, a Callable and a Consumer.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * General constructor: kind comes last, after the three arguments that the chosen branch will
     * cast.
     */
    public TaskRunner(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Builds kind 1: on run, the remover is closed. When the activity is still alive, a success
     * toast and a follow-up task are then shown through the handler's target activity.
     */
    public TaskRunner(MainThreadNotificationRemover mainThreadNotificationRemover, Activity activity, ResidentInputHandler residentInputHandler, JSONObject jSONObject) {
        this.kind = 1;
        this.first = mainThreadNotificationRemover;
        this.second = activity;
        this.third = residentInputHandler;
    }

    /**
     * Builds kind 5 with the id in first and the controller in second, the reverse of the
     * parameter order, which is the layout case 5 reads.
     */
    public TaskRunner(ChargingNotchController chargingNotchController, String id, GuardedTask guardedTask) {
        this.kind = 5;
        this.second = chargingNotchController;
        this.first = id;
        this.third = guardedTask;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Bitmap decodeStream;
        switch (this.kind) {
            case 0:
                String imagePath = (String) this.first;
                Activity activity = (Activity) this.second;
                ImageView imageView = (ImageView) this.third;
                try {
                    // A path that does not start with "http" is appended to a fixed base address;
                    // one that does, including "https", is used as is. The request sends the
                    // session token and asks for image content, with the two timeout values passed
                    // through.
                    HttpResponse response = HttpClient.post(imagePath.startsWith("http") ? imagePath : "https://images.example".concat(imagePath), "GET", null, AppSupport.getSessionToken(activity), "image/*", 10000, 12000);
                    try {
                        HttpBody body;
                        // Decoding happens on this thread. The bitmap reaches the UI thread only
                        // when the response succeeded, has a body and decodes to a non-null
                        // bitmap, so any other outcome shows nothing.
                        if (response.isSuccessful() && (body = response.body) != null && (decodeStream = BitmapFactory.decodeStream(body.byteStream())) != null) {
                            activity.runOnUiThread(new DispatchTask5(activity, imagePath, imageView, decodeStream, 0));
                        }
                    } catch (Throwable th) {
                        // If the check or decoding throws, the response is still closed before
                        // rethrowing, with a close failure kept as suppressed; the outer catch
                        // then drops the error.
                        try {
                            response.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                    response.close();
                } catch (Exception unused) {
                    // a failed image load is ignored
                }
                return;
            case 1:
                ((MainThreadNotificationRemover) this.first).close();
                // The remover is closed in every case, but the toast and the task posted 700 ms
                // later only run while the activity is alive; a Toast duration of 1 is
                // LENGTH_LONG.
                if (Membership.isActivityAlive((Activity) this.second)) {
                    ResidentInputHandler residentInputHandler = (ResidentInputHandler) this.third;
                    Activity activity2 = (Activity) residentInputHandler.target;
                    Preconditions.initServices(activity2);
                    Toast.makeText(activity2, Preconditions.appendMembershipLabel(activity2, "在线激活成功，会员已绑定当前设备"), 1).show();
                    activity2.getWindow().getDecorView().postDelayed(new ShowSuccessTask(residentInputHandler, 11), 700L);
                    return;
                }
                return;
            case 2:
                MainThreadNotificationRemover mainThreadNotificationRemover = (MainThreadNotificationRemover) this.first;
                TextView textView = (TextView) mainThreadNotificationRemover.secondary;
                // The secondary view, when present, is re-enabled and made fully opaque before the
                // error is shown, so it comes back even if the activity is gone.
                if (textView != null) {
                    textView.setEnabled(true);
                    ((TextView) mainThreadNotificationRemover.secondary).setAlpha(1.0f);
                }
                Activity activity3 = (Activity) this.second;
                if (Membership.isActivityAlive(activity3)) {
                    Membership.showError(activity3, (Exception) this.third);
                    return;
                }
                return;
            case 3:
                AlarmController alarmController = (AlarmController) this.first;
                StatusBarNotification statusBarNotification = (StatusBarNotification) this.second;
                MainThreadSubscriber mainThreadSubscriber = (MainThreadSubscriber) this.third;
                // getClass() here only forces a NullPointerException when the controller is null;
                // it has no other effect.
                alarmController.getClass();
                // The notification is wrapped with a false flag and handed, along with the
                // controller, to the subscriber's executor.
                mainThreadSubscriber.submitToExecutor(new ActionRef(alarmController, 2), new NotificationHandler(alarmController, mainThreadSubscriber, new StatusNotification(statusBarNotification, false)));
                return;
            case 4:
                BluetoothUtils.expandView((View) this.first, (RecyclerView) this.second, (AnimatorAttachListener) this.third);
                return;
            case 5:
                ChargingNotchController chargingNotchController = (ChargingNotchController) this.second;
                chargingNotchController.getClass();
                // The state string records the phase and the id: "hiding:" + id here, then "idle:"
                // + id if no exit animation is needed.
                chargingNotchController.state = "hiding:".concat((String) this.first);
                GuardedTask guardedTask = (GuardedTask) this.third;
                ChargingAnimationTask chargingAnimationTask = new ChargingAnimationTask(guardedTask, (String) this.first, 1);
                // The 1800 ms deadline runnable is stored on the task before it is posted. If the
                // handler refuses the post, as Handler does when its looper is quitting, none of
                // the hide steps run and an IllegalStateException is thrown instead.
                guardedTask.timeoutRunnable = chargingAnimationTask;
                if (chargingNotchController.handler.postDelayed(chargingAnimationTask, 1800L)) {
                    chargingNotchController.chargingView.stop();
                    chargingNotchController.reset();
                    NotchFocusController.runOnMain(new StateRunnable2(2, false));
                    boolean animationShown = chargingNotchController.isAnimationShown();
                    FlexibleRelativeLayout flexibleRelativeLayout = chargingNotchController.root;
                    // Whether an exit animation is needed must be read before the root is set to
                    // GONE, since the visibility test would always be false afterwards.
                    boolean needsExitAnimation = animationShown || flexibleRelativeLayout.getVisibility() == View.VISIBLE || chargingNotchController.isListed();
                    flexibleRelativeLayout.setVisibility(View.GONE);
                    NativeScene host = chargingNotchController.host;
                    host.state.setSmallVisibility(NotchLayoutType.CHARGING_ANIMATION, View.GONE);
                    if (needsExitAnimation) {
                        // The generation is captured now and passed to the animation callback,
                        // which does nothing once a later post has moved it on.
                        long generation = chargingNotchController.generation;
                        host.views.smallScroller.applyPageChange(1, flexibleRelativeLayout, new DispatchTask3(1, generation, chargingNotchController), true);
                        FallbackCompletionConsumer chargingStep = new FallbackCompletionConsumer(guardedTask, (String) this.first, 0);
                        // Each attempt takes a new number. With attemptCount at 3 this attempt is
                        // 4, and if another attempt raises the count to 5 before the check below,
                        // this call owner is not kept.
                        long attempt = guardedTask.attemptCount + 1;
                        guardedTask.attemptCount = attempt;
                        Cancelable buildResult = host.newCallOwner(new ResultDispatcher(guardedTask, attempt, chargingStep, 0));
                        // only keep the result if no newer attempt has started meanwhile
                        if (guardedTask.isCurrent() && attempt == guardedTask.attemptCount) {
                            guardedTask.delegate = buildResult;
                        }
                        return;
                    }
                    // With nothing to animate out, the controller goes straight to idle and the
                    // task is ended through fail(null); the deadline runnable stays posted.
                    chargingNotchController.state = "idle:".concat((String) this.first);
                    guardedTask.fail(null);
                    return;
                }
                throw new IllegalStateException("Charging native-hide deadline rejected");
            case 6:
                ChargingPanel chargingPanel = (ChargingPanel) this.first;
                String[] plugOptions = (String[]) this.second;
                NotifyMode chargingPlugStyle = (NotifyMode) this.third;
                // Cases 6 to 8 open an option dialog with the current enum's ordinal preselected,
                // so the options array must list entries in the enum's ordinal order. The listener
                // codes 3, 2 and 1 select ChargingSettingsListener's branch for each dialog.
                CookUiHelper.showOptionDialog(chargingPanel.activity, "插电时显示", "插上电那一下，岛上先出现什么。", plugOptions, null, chargingPlugStyle.ordinal(), null, new ChargingSettingsListener(chargingPanel, 3));
                return;
            case 7:
                ChargingPanel chargingPanel2 = (ChargingPanel) this.first;
                String[] expandedStyleOptions = (String[]) this.second;
                PanelStyle chargingExpandedStyle = (PanelStyle) this.third;
                CookUiHelper.showOptionDialog(chargingPanel2.activity, "展开样式", "点一下充电小岛打开。常规岛和音乐一样高；大岛是方形，带曲线。", expandedStyleOptions, null, chargingExpandedStyle.ordinal(), null, new ChargingSettingsListener(chargingPanel2, 2));
                return;
            case 8:
                ChargingPanel chargingPanel3 = (ChargingPanel) this.first;
                String[] backgroundOptions = (String[]) this.second;
                BackgroundStyle chargingBackgroundStyle = (BackgroundStyle) this.third;
                CookUiHelper.showOptionDialog(chargingPanel3.activity, "展开背景", null, backgroundOptions, null, chargingBackgroundStyle.ordinal(), null, new ChargingSettingsListener(chargingPanel3, 1));
                return;
            case 9:
                Consumer consumer = (Consumer) this.second;
                Object value = this.third;
                ClockAppearanceRequest request = (ClockAppearanceRequest) this.first;
                // The pending task is cleared whether or not the consumer runs. A Throwable from
                // the consumer goes to handleError() instead of escaping the runnable.
                request.task = null;
                if (request.isValid()) {
                    try {
                        consumer.accept(value);
                        return;
                    } catch (Throwable thrown) {
                        request.handleError(thrown);
                        return;
                    }
                }
                return;
            case 10:
                AuthorityNodeHolder appSettingsHelper = (AuthorityNodeHolder) this.first;
                ClockGestureFrame clockFrame = (ClockGestureFrame) this.second;
                TaskCallback4 taskCallback4 = (TaskCallback4) this.third;
                appSettingsHelper.getClass();
                Boolean result;
                Exception error;
                try {
                    AccessibilityService service = ((NativeScene) appSettingsHelper.context).service;
                    // The result is true only when checkAllowed passes and isRecentlyInstalled is
                    // false. Any Exception is caught, so either error is set and result is null,
                    // or error is null and result holds the answer.
                    result = SettingsHelper.checkAllowed(service, -1) && !SiriSettings.isRecentlyInstalled(service);
                    error = null;
                } catch (Exception e3) {
                    error = e3;
                    result = null;
                }
                ((Handler) appSettingsHelper.handler).post(new DispatchTask5(clockFrame, taskCallback4, error, result, 2));
                return;
            case 11:
                LocationRequester locationRequester = (LocationRequester) this.first;
                OverlaySession valueSource2 = (OverlaySession) this.second;
                // When the session is not ready, it is released and the follow-up runnable never
                // runs.
                if (locationRequester.isReady(valueSource2)) {
                    ((Runnable) this.third).run();
                    return;
                } else {
                    valueSource2.release();
                    return;
                }
            case 12:
                LocationRequester locationRequester2 = (LocationRequester) this.first;
                OverlaySession valueSource22 = (OverlaySession) this.second;
                AtomicBoolean atomicBoolean = (AtomicBoolean) this.third;
                locationRequester2.getClass();
                // A cancelled session is skipped without touching the flag; otherwise
                // compareAndSet lets only the first runner sharing this AtomicBoolean start the
                // request.
                if (valueSource22.cancelled || !atomicBoolean.compareAndSet(false, true)) {
                    return;
                }
                try {
                    // A RuntimeException from start is delivered to the session as an error with
                    // code 13, and onStarted is not called.
                    LocationRequester.start(valueSource22);
                } catch (RuntimeException e4) {
                    locationRequester2.deliver(valueSource22, ComplexColor.ofError(13, e4));
                    return;
                }
                locationRequester2.onStarted(valueSource22);
                return;
            case 13:
                LocationRequester locationRequester3 = (LocationRequester) this.first;
                CurrentWeather currentWeather = (CurrentWeather) this.third;
                locationRequester3.getClass();
                // The weather is delivered wrapped in ComplexColor; case 14 delivers a parse
                // failure through the same deliver call with error code 13, matching start
                // failures in case 12.
                locationRequester3.deliver((OverlaySession) this.second, new ComplexColor(currentWeather, 0, null, 6));
                return;
            case 14:
                ComplexColor failureResult = ComplexColor.ofError(13, (WeatherParseException) this.third);
                OverlaySession valueSource23 = (OverlaySession) this.second;
                ((LocationRequester) this.first).deliver(valueSource23, failureResult);
                return;
            case 15:
                DownloadIslandController downloadController = (DownloadIslandController) this.first;
                downloadController.getClass();
                // The download island is hidden first; the next step then runs and ends the task.
                SourceFactory2 contextTask = new SourceFactory2(downloadController, 0);
                CancellableTask2 cancellableTask2 = (CancellableTask2) this.second;
                cancellableTask2.start(contextTask, new ChainedRunnable((Runnable) this.third, cancellableTask2));
                return;
            case 16:
                DownloadIslandController downloadIsland = (DownloadIslandController) this.first;
                NotificationRecord5 notificationRecord5 = (NotificationRecord5) this.second;
                CancellableTask2 progressTask = (CancellableTask2) this.third;
                Notification notification = ((StatusBarNotification) notificationRecord5.notification).getNotification();
                // A StatusBarNotification whose getNotification() returns null stops here with a
                // NullPointerException.
                Objects.requireNonNull(notification);
                Bundle bundle = notification.extras;
                // Missing extras are replaced by an empty bundle, so every lookup below falls back
                // to its default.
                if (bundle == null) {
                    bundle = Bundle.EMPTY;
                }
                Object progressExtra = bundle.get("android.progress");
                // Progress values that are missing or not Integer count as 0, so an unknown
                // maximum of 0 never matches the completion test below.
                int progress = progressExtra instanceof Integer ? ((Integer) progressExtra).intValue() : 0;
                Object maxExtra = bundle.get("android.progressMax");
                int progressMax = maxExtra instanceof Integer ? ((Integer) maxExtra).intValue() : 0;
                boolean indeterminate = bundle.getBoolean("android.progressIndeterminate", false);
                StatusBarNotification sourceNotification = (StatusBarNotification) notificationRecord5.notification;
                int helperProgress = CookLauncherUtils.getMarketDownloadProgress(sourceNotification);
                // A non-negative helper value overrides the notification's own progress. The bar
                // becomes determinate out of 100 with a value of at least 1, so a helper value of
                // 0 shows 1/100, and any pending popup request is cancelled.
                if (helperProgress >= 0) {
                    progress = Math.max(helperProgress, 1);
                    progressMax = 100;
                    indeterminate = false;
                    Runnable popupRequest = downloadIsland.host.popupRequest;
                    if (popupRequest != null) {
                        downloadIsland.host.mainHandler.removeCallbacks(popupRequest);
                        downloadIsland.host.popupRequest = null;
                    }
                }
                Boolean cachedDownloadNotch = AppPrefs.downloadNotch;
                // The cached preference is used when set; otherwise it is read from the service.
                // When the download island is off, the task starts with dispatcher code 1 and
                // ChargeTask and returns without claiming the island.
                if (!(cachedDownloadNotch != null ? cachedDownloadNotch.booleanValue() : AppPrefs.readDownloadNotch(downloadIsland.host.service))) {
                    progressTask.start(new RequestDispatcher(downloadIsland, progressTask, 1), new ChargeTask(downloadIsland, progressTask, 3));
                    return;
                }
                LiveState liveState = downloadIsland.liveState;
                // The first report of progress equal to a positive maximum is recorded and
                // aborted. For example, 100/100 with completedProgress at 0 sets it to 100 and
                // stops, while a later 100/100 passes on.
                if (progressMax > 0 && progress == progressMax && liveState.completedProgress <= 0) {
                    liveState.completedProgress = progress;
                    progressTask.abort(null);
                    return;
                }
                // A helper value of 100 or more while no notification owns the island aborts, so a
                // finished download cannot claim it.
                if (helperProgress >= 100 && RenderHelper.cachedTag == null) {
                    progressTask.abort(null);
                    return;
                }
                // The owner key joins package, channel id and notification key with "|"; while one
                // key owns the island, reports from any other key are aborted.
                String ownerKey = sourceNotification.getPackageName() + "|" + notification.getChannelId() + "|" + sourceNotification.getKey();
                String currentOwner = RenderHelper.cachedTag;
                if (currentOwner != null && !currentOwner.equals(ownerKey)) {
                    progressTask.abort(null);
                    return;
                }
                // The first report to claim the island resets the dismissed flag, sets the peak to
                // −1 and clears the done flag.
                if (RenderHelper.cachedTag == null) {
                    RenderHelper.cachedTag = ownerKey;
                    sourceNotification.getPackageName();
                    liveState.dismissed = false;
                    downloadIsland.host.peakProgress = -1;
                    downloadIsland.host.progressDone = false;
                }
                if (helperProgress >= 0) {
                    // The peak keeps the highest helper value seen, so the shown number never
                    // moves back: helper values of 40 then 35 both display 40.
                    downloadIsland.host.peakProgress = Math.max(downloadIsland.host.peakProgress, helperProgress);
                }
                int peak = helperProgress >= 0 ? downloadIsland.host.peakProgress : -1;
                // With a helper value, the peak (already at least that value) is shown, raised to
                // at least 1. Without one, the notification's own progress is shown and peak is
                // passed as −1.
                final int shownProgress = helperProgress >= 0 ? Math.max(peak, 1) : progress;
                downloadIsland.refresh();
                progressTask.start(new RequestDispatcher(downloadIsland, progressTask, 2), new IslandNotificationRenderer(downloadIsland, notificationRecord5, shownProgress, progressMax, indeterminate, peak, helperProgress, progressTask, notification));
                return;
            case 17:
                FailureReport[] holdRecordArr = (FailureReport[]) this.third;
                CancellableTask2 cancellableTask22 = (CancellableTask2) this.first;
                cancellableTask22.submit((BluetoothResultHandler) this.second, new ResultCallback4(holdRecordArr, 3, cancellableTask22), new CallbackDispatcher(cancellableTask22, 7));
                return;
            case 18:
                MusicScene startupController = (MusicScene) this.first;
                Runnable pendingAction = (Runnable) this.second;
                MainThreadSubscriber mainThreadSubscriber2 = (MainThreadSubscriber) this.third;
                // A pending action runs at once when the scene is resumed; otherwise it is handed
                // to the subscriber together with a callback holding the action.
                if (startupController.resumed) {
                    pendingAction.run();
                    return;
                } else {
                    mainThreadSubscriber2.subscribeActual(new AppearanceProvider(startupController, mainThreadSubscriber2, 1), new ConsumerCallback(startupController, 5, pendingAction));
                    return;
                }
            case 19:
                ClockState clockState = ((ConsumerHolder) this.first).state;
                View view = (View) this.third;
                ((CallbackDispatcher) this.second).accept(new TimedValue(clockState.timestamp, view));
                return;
            case 20:
                Consumer consumer2 = (Consumer) this.second;
                Object obj4 = this.third;
                FaceAppearanceRequest pendingCallback = (FaceAppearanceRequest) this.first;
                // Same pattern as case 9, using isStillValid and onError.
                pendingCallback.task = null;
                if (pendingCallback.isStillValid()) {
                    try {
                        consumer2.accept(obj4);
                        return;
                    } catch (Throwable th4) {
                        pendingCallback.onError(th4);
                        return;
                    }
                }
                return;
            case 21:
                ScopedResources notificationDispatch = (ScopedResources) this.first;
                NotificationItem notificationRequest = (NotificationItem) this.second;
                PagedContinuation notificationJob = (PagedContinuation) this.third;
                DataSourceHolder notificationStore = ((NotificationController) notificationDispatch.source).host.notifState;
                notificationStore.scene.getClass();
                // While the store has a current item, a new job for this request is also posted
                // with zero delay; the given job loads asynchronously in either case.
                if (notificationStore.currentItem != null) {
                    PagedContinuation newJob = new PagedContinuation(notificationDispatch, notificationRequest, null);
                    newJob.postWithDelay(new ActionRunnable4(newJob, 0), 0L);
                }
                notificationJob.loadAsync(false, new ActionRunnable4(notificationJob, 5));
                return;
            case 22:
                Consumer consumer3 = (Consumer) this.second;
                Object obj5 = this.third;
                MusicSourceTask guardedCallback = (MusicSourceTask) this.first;
                // Like case 9, but only Exception is caught, so an Error thrown by the consumer
                // leaves run().
                guardedCallback.future = null;
                if (guardedCallback.valid()) {
                    try {
                        consumer3.accept(obj5);
                        return;
                    } catch (Exception e5) {
                        guardedCallback.fail(e5);
                        return;
                    }
                }
                return;
            case 23:
                ServiceTask serviceTask = (ServiceTask) this.first;
                Exception loadError = (Exception) this.second;
                RoundNotifPresenter presenter = serviceTask.scheduler;
                if (loadError != null) {
                    presenter.getClass();
                    serviceTask.fail(null);
                    return;
                } else {
                    // A load error fails the task without rotation. On success, third must be a
                    // non-null Boolean because it is unboxed; rotation starts only when it is
                    // true, and the task is finished either way.
                    if ((Boolean) this.third) {
                        presenter.startRotation(false, new FlagSupplier(0));
                    }
                    presenter.finishTask(serviceTask);
                    return;
                }
            case 24:
                ((NotchPresentGate) this.first).runWhenDualNotch((ScheduledTask3) this.second, (Runnable) this.third);
                return;
            case 25:
                ScheduledTask3 scheduledTask = (ScheduledTask3) this.first;
                Boolean bool2 = (Boolean) this.second;
                Exception exc2 = (Exception) this.third;
                // compareAndSet lets only the first runner deliver the result. The callback is
                // taken and cleared under the task's lock, the task is dropped from the pending
                // list, and every handler post using the task as its token is removed before the
                // callback runs.
                if (scheduledTask.active.compareAndSet(true, false)) {
                    ResultCallback12 callCallback;
                    synchronized (scheduledTask) {
                        callCallback = scheduledTask.callback;
                        scheduledTask.callback = null;
                    }
                    scheduledTask.presenter.pendingJobs.remove(scheduledTask);
                    scheduledTask.presenter.mainHandler.removeCallbacksAndMessages(scheduledTask);
                    callCallback.onResult(bool2, exc2);
                    return;
                }
                return;
            case 26:
                ScheduledTask3 resultCallback22 = (ScheduledTask3) this.first;
                resultCallback22.getClass();
                ((Runnable) this.second).run();
                resultCallback22.addWaiter((Runnable) this.third);
                return;
            case 27:
                MusicController musicController = (MusicController) this.first;
                MainThreadSubscriber subscriber = (MainThreadSubscriber) this.second;
                NoticePanel noticePanel = (NoticePanel) this.third;
                IslandContext islandContext = musicController.host;
                // The starting flag is set before the value store update and the subscription that
                // follow.
                islandContext.starting = true;
                ErrorDispatcher loaderTask = new ErrorDispatcher(musicController, 9);
                islandContext.valueStore.update(false, loaderTask);
                subscriber.subscribeActual(new ChainedRequestFactory(noticePanel, subscriber, 0), new ErrorCallback3(subscriber, 11));
                return;
            case 28:
                MusicController loaderHolder2 = (MusicController) this.first;
                MainThreadSubscriber subscriber2 = (MainThreadSubscriber) this.second;
                long[] jArr = (long[]) this.third;
                IslandContext nativeScene2 = loaderHolder2.host;
                // Records that the island has been enabled, writing only when the flag is not
                // already true.
                if (!((SharedPreferences) nativeScene2.prefs.secondary).getBoolean("dynamic_island_was_enabled", false)) {
                    PreferenceUtils.putBooleanPreference((SharedPreferences) nativeScene2.prefs.secondary, "dynamic_island_was_enabled", true);
                }
                subscriber2.subscribeActual(new ActionDispatcher(loaderHolder2, 4, subscriber2), new DispatchConsumer(loaderHolder2, subscriber2, jArr, 11));
                return;
            default:
                NotificationAppearanceTask appearanceTask = (NotificationAppearanceTask) this.first;
                Callable callable = (Callable) this.second;
                Consumer consumer4 = (Consumer) this.third;
                NotificationAppearance appearance = appearanceTask.notifManager;
                try {
                    // The callable runs on the current thread; its result or its Exception is
                    // posted to the main handler, so the consumer or error path runs there.
                    Object callResult = callable.call();
                    appearance.mainHandler.post(new DispatchTask7(appearanceTask, consumer4, callResult, 1));
                    return;
                } catch (Exception e6) {
                    appearance.mainHandler.post(new TaskDispatcher(appearanceTask, 23, e6));
                    return;
                }
        }
    }
}
