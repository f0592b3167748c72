/*
 * Runs one of many small deferred jobs, chosen by the integer kind, with up to four untyped
 * arguments held in slot1 to slot4. Each constructor fixes kind and puts its arguments into set
 * slots. run() switches on kind, casts the slots back to the types that branch expects, and does
 * the job: call-overlay state changes, notification routing, an avatar download, rebuilding a
 * settings page, releasing render resources, delivering results to callbacks, and UI updates. Many
 * branches first re-check a cancelled flag, version, token, view tag or liveness test, because the
 * state can change between posting the task and running it. Several branches hand their follow-up
 * work to a main-looper Handler or an Activity's UI thread rather than finishing it in place.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.HardwareBufferRenderer;
import android.graphics.RenderNode;
import android.graphics.drawable.Drawable;
import android.hardware.HardwareBuffer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.bumptech.glide.Glide;
import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The fields are final, so each instance is fixed once built. What a slot means depends only on
 * kind, so a slot holding the wrong type for its kind fails with ClassCastException when run()
 * casts it.
 */
public final class DispatchTask5
implements Runnable {

    /**
     * Selects the branch in run(). Values 0 to 27 have their own case. Any other value, including
     * the 28 set by the URL constructor, falls into the default avatar-download branch.
     */
    public final int kind;
    /**
     * Untyped arguments whose type and role depend on kind. The typed constructors below do not
     * always fill these slots in parameter order.
     */
    public final Object slot1;
    public final Object slot2;
    public final Object slot3;
    public final Object slot4;

    /**
     * Stores the four arguments in slot order, with n as kind. Callers must pass objects that
     * match the casts made by that kind's branch in run().
     */
    public DispatchTask5(Object object, Object object2, Object object3, Object object4, int n) {
        this.kind = n;
        this.slot1 = object;
        this.slot2 = object2;
        this.slot3 = object3;
        this.slot4 = object4;
    }

    /**
     * Builds the avatar download task. url goes to slot2 and extraHeader to slot1, the reverse of
     * parameter order, which matches how the default branch reads them back.
     */
    public DispatchTask5(String url, String extraHeader, Context context, DelayedRunnable callback) {
        this.kind = 28;
        this.slot2 = url;
        this.slot1 = extraHeader;
        this.slot3 = context;
        this.slot4 = callback;
    }

    /**
     * Kind 5: the form goes to slot3 and the context to slot4. The message text goes to slot2, and
     * the activity that receives the result goes to slot1.
     */
    public DispatchTask5(FeedbackForm feedbackForm, Context context, String string, Activity activity) {
        this.kind = 5;
        this.slot3 = feedbackForm;
        this.slot4 = context;
        this.slot2 = string;
        this.slot1 = activity;
    }

    /**
     * Kind 8: the presenter is in slot1, the request in slot2, the drawable in slot3 and the
     * bitmap in slot4, as the case 8 branch expects.
     */
    public DispatchTask5(NotificationPresenter2 notificationPresenter2, Bitmap bitmap, IconLoadRequest iconLoadRequest, Drawable drawable) {
        this.kind = 8;
        this.slot1 = notificationPresenter2;
        this.slot4 = bitmap;
        this.slot2 = iconLoadRequest;
        this.slot3 = drawable;
    }

    /**
     * Kind 26: slot1 is the controller, slot3 the event, slot2 the key string and slot4 the
     * continuation, all read back by handleCallState.
     */
    public DispatchTask5(CallOverlayController themeController, CallEvent targetView, String verticalSide, VoipContinuation shadowRoot) {
        this.kind = 26;
        this.slot1 = themeController;
        this.slot3 = targetView;
        this.slot2 = verticalSide;
        this.slot4 = shadowRoot;
    }

    /**
     * Applies one call event to the overlay controller and settles the continuation on every path.
     * It either calls fail(null) or hands the continuation on to a dismiss or deferred step. A
     * CallListener handler can divert the event to a light refresh through decide(). Otherwise the
     * resolved state chooses between teardown, rejection and a full re-render.
     */
    private final void handleCallState() {
        CallOverlayController themeController = (CallOverlayController)this.slot1;
        CallEvent request = (CallEvent)this.slot3;
        String lockMode = (String)this.slot2;
        VoipContinuation continuation = (VoipContinuation)this.slot4;
        // The main-thread check and source check are repeated before each call into the handler,
        // so every handler call runs under the same preconditions.
        VoipManager.ensureMainThread();
        themeController.gestureController.checkSource(request);
        int decision;
        // Handlers that are not CallListener get decision 1, the full update path.
        if (request.handler instanceof CallListener) {
            decision = ((CallListener)request.handler).decide(request);
        } else {
            decision = 1;
        }
        // Any decision other than 1 only refreshes the current call. It updates state only if this
        // request still owns activeId, re-renders only for decision 2, and always resumes.
        // Handlers that are not CallListener always take the full path below.
        if (decision != 1) {
            if (themeController.activeId == request.id) {
                themeController.activeCall = request;
                themeController.activeKey = lockMode;
                themeController.activeKeyValue = lockMode;
                VoipManager.ensureMainThread();
                themeController.gestureController.checkSource(request);
                if (request.handler instanceof CallListener) {
                    ((CallListener)request.handler).rememberKey(request);
                }
                if (decision == 2) {
                    themeController.render(request.info, themeController.phase);
                }
            }
            // fail(null) ends the continuation with no error object, whether or not the refresh
            // above was applied.
            continuation.fail(null);
            return;
        }
        VoipManager.ensureMainThread();
        themeController.gestureController.checkSource(request);
        // A listener may replace the state carried by the event. Other handlers use request.state
        // as it is.
        VoipState state = request.handler instanceof CallListener ? ((CallListener)request.handler).resolveState(request) : request.state;
        VoipManager.ensureMainThread();
        themeController.gestureController.checkSource(request);
        if (request.handler instanceof CallListener) {
            ((CallListener)request.handler).onCallEvent(request);
        }
        // Teardown is accepted only for the call that currently owns activeId. An end event
        // carrying any other id only fails the continuation and leaves the shown call alone.
        if (state == VoipState.CALL_ENDED) {
            if (themeController.activeId != request.id) {
                continuation.fail(null);
                return;
            }
            // teardowns is incremented before the motions are cancelled and the fields cleared.
            // The full update path below bumps the same counter.
            themeController.teardowns++;
            themeController.overlayController.cancelCallMotionOf(CallLayoutType.INCOMING);
            themeController.overlayController.cancelCallMotionOf(CallLayoutType.ONGOING);
            themeController.activeCall = null;
            themeController.activeKey = null;
            themeController.windowController.cancelPending();
            themeController.phase = VoipState.UNKNOWN;
            themeController.activeId = 0;
            themeController.activeKeyValue = null;
            // The continuation is passed to dismissWith through ErrorCallback5 rather than being
            // failed here, so it completes as part of the dismissal.
            themeController.dismissWith(new ErrorCallback5(continuation, 0));
            return;
        }
        // An ongoing event for a different call cannot replace an incoming call that is still
        // shown. Example: with phase INCOMING and activeId 7, an ONGOING request with id 9 is
        // rejected, while one with id 7 goes on.
        if (state == VoipState.ONGOING && themeController.phase == VoipState.INCOMING && themeController.activeId != request.id) {
            continuation.fail(null);
            return;
        }
        // An incoming call is dropped while the keyguard is locked only if the lock-screen
        // preference is false. The preference defaults to true, so by default incoming calls show
        // on the lock screen.
        if (state == VoipState.INCOMING && !((SharedPreferences)themeController.host.prefs.secondary).getBoolean("key_show_incoming_call_on_lock_screen", true) && themeController.host.isKeyguardLocked()) {
            continuation.fail(null);
            return;
        }
        // From here the request becomes the active call. Both layouts' motions are cancelled and
        // phase and activeId are set before render, so render draws for the new call and no old
        // animation keeps running on the re-rendered views.
        themeController.activeCall = request;
        themeController.activeKey = lockMode;
        themeController.teardowns++;
        // epoch takes the controller's lastUpdate value at the moment this call is applied.
        themeController.epoch = themeController.lastUpdate;
        themeController.overlayController.cancelCallMotionOf(CallLayoutType.INCOMING);
        themeController.overlayController.cancelCallMotionOf(CallLayoutType.ONGOING);
        themeController.phase = state;
        themeController.activeId = request.id;
        themeController.activeKeyValue = lockMode;
        themeController.render(request.info, themeController.phase);
        // ACTIVE starts the chronometer: pending ticks are cancelled, running is set, and one
        // update runs at once instead of waiting for the first tick.
        if (themeController.phase == VoipState.ACTIVE) {
            themeController.windowController.cancelPending();
            themeController.windowController.running = true;
            themeController.windowController.updateTask.run();
        } else if (themeController.phase == VoipState.ONGOING) {
            // ONGOING computes the elapsed text once, using request.id as the start time. The
            // page's primary text and the duration view get the same string, and no ticking is
            // started.
            ChronometerController chronometerController = themeController.windowController;
            int startTime = request.id;
            chronometerController.cancelPending();
            String text = ChronometerController.formatElapsed(chronometerController.context, startTime);
            chronometerController.source.ensureOngoingPage().primaryText.setText(text);
            chronometerController.source.ongoingDuration.setText(text);
        } else {
            // Any other phase only stops the chronometer.
            themeController.windowController.cancelPending();
        }
        // Incoming calls defer with DelayedCall kind 2 and an IncomingCallAction that also gets
        // the request. All other phases use DelayedCall kind 3 with DelayedTask4.
        if (themeController.phase == VoipState.INCOMING) {
            continuation.defer(new DelayedCall(themeController, 2), new IncomingCallAction(themeController, continuation, request, 0));
            return;
        }
        continuation.defer(new DelayedCall(themeController, 3), new DelayedTask4(themeController, continuation, 1));
    }

    /**
     * Routes one status bar notification event to the first VoIP call handler that matches it,
     * then posts the UI work to the manager's main handler. It returns silently when the manager
     * is inactive or the event is invalid.
     */
    private final void handleNotification() {
        VoipManager voipManager = (VoipManager)this.slot1;
        NotifEvent voipCallEventListener = (NotifEvent)this.slot2;
        NestedBitSet imageCount = (NestedBitSet)this.slot3;
        NestedBitSet voipHandlingPair = (NestedBitSet)this.slot4;
        if (!voipManager.isActive()) return;
        if (!voipCallEventListener.isValid()) {
            return;
        }
        // Events whose NestedBitSet the manager does not report as current are ignored.
        if (!voipManager.isCurrent(imageCount)) return;
        try {
            StatusBarNotification sbn = voipCallEventListener.notification;
            CallHandler[] callHandlerArray = voipManager.stages;
            int n = callHandlerArray.length;
            int index = 0;
            CallHandler callHandler = null;
            // Linear scan in stage order. The first matching handler wins, so an earlier stage
            // takes priority over a later one for the same notification, and no match means
            // nothing is posted.
            while (index < n) {
                CallHandler callHandler2 = callHandlerArray[index];
                if (callHandler2.matches(sbn)) {
                    callHandler = callHandler2;
                    break;
                }
                ++index;
            }
            if (callHandler != null) {
                // Kind 2 events need a non-null pair that can be acquired, plus both the island
                // and VoIP call settings on. Because of short-circuit order, tryAcquire runs
                // before either setting is read. In every case this branch returns after the
                // check.
                if (voipCallEventListener.kind == 2) {
                    NotchSettings notchSettings = new NotchSettings(voipManager.context);
                    if (voipHandlingPair != null && voipHandlingPair.tryAcquire() && notchSettings.isIslandEnabled()
                            && ((SharedPreferences)notchSettings.secondary).getBoolean("key_voip_call_enable", true)) {
                        // The newly read settings replace the manager's copy only when the post
                        // goes ahead.
                        voipManager.settings = notchSettings;
                        VoipState[] callStateArray = callHandler.states(voipManager.context, sbn);
                        // The states and a copy of the view provider are computed here, before
                        // posting, so the main-thread PostTask receives ready values.
                        NotificationViews viewsHolder = callHandler.provider().copy();
                        voipManager.mainHandler.post(new PostTask(voipManager, voipCallEventListener, voipHandlingPair, imageCount, callHandler, callStateArray, viewsHolder, 0, true));
                    }
                    return;
                } else {
                    // Other kinds only update the view and require the matched handler to accept
                    // the notification.
                    if (!callHandler.accepts(sbn)) {
                        return;
                    }
                    NotificationViews viewsHolder = callHandler.provider().copy();
                    voipManager.mainHandler.post(new TaskRunnable3(voipManager, voipCallEventListener, imageCount, callHandler, viewsHolder, 7));
                }
                return;
            }
            return;
        }
        catch (Exception exception) {
            // An exception from matching or preparation is reported on the main thread through
            // DeferredViewTask kind 26 instead of escaping run().
            voipManager.mainHandler.post(new DeferredViewTask(voipManager, 26, exception));
        }
    }

    @Override
    public final void run() {
        int n = this.kind;
        switch (n) {
            // Also handles kind 28, set by the URL constructor, and any kind with no case of its
            // own.
            default: {
                // Downloads the avatar image and caches it in app storage.
                String string = (String)this.slot2;
                String token = (String)this.slot1;
                Context context = (Context)this.slot3;
                DelayedRunnable callback = (DelayedRunnable)this.slot4;
                try {
                    try (HttpResponse httpResponse = HttpClient.post(string.startsWith("http") ? string : "https://api.example" + string,
                            "GET", null, token, "image/*", 10000, 12000)) {
                        // An unsuccessful status, a missing body or a stream BitmapFactory cannot
                        // decode ends the task without writing the file or preferences.
                        if (!httpResponse.isSuccessful()) {
                            return;
                        }
                        HttpBody body = httpResponse.body;
                        if (body == null) {
                            return;
                        }
                        Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
                        if (bitmap == null) {
                            return;
                        }
                        // The PNG is written to the same file name in the app's files directory
                        // each time, before the URL check below.
                        File file = new File(context.getFilesDir(), "cook_wechat_avatar.png");
                        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        }
                        // The cached URL is recorded, and the callback posted, only if this URL
                        // still equals the stored avatar URL. If the stored URL changed during the
                        // download, neither happens.
                        if (!string.equals(context.getApplicationContext().getSharedPreferences("cook_online_membership", 0).getString("wechat_avatar_url", ""))) return;
                        context.getApplicationContext().getSharedPreferences("cook_online_membership", 0).edit().putString("wechat_avatar_cached_url", string).apply();
                        // The callback runs on the main looper, not on the thread doing the
                        // download.
                        new Handler(Looper.getMainLooper()).post(callback);
                    }
                }
                catch (Exception exception) {
                    // a failed download leaves the cached avatar unchanged
                }
                finally {
                    // Runs whether or not the download succeeded. Under the AvatarCache class
                    // lock, cachedText is cleared only if it still holds this URL, so a value set
                    // for a different URL is kept.
                    synchronized (AvatarCache.class) {
                        if (string.equals(AvatarCache.cachedText)) {
                            AvatarCache.cachedText = null;
                        }
                    }
                }
                return;
            }
            case 27: {
                this.handleNotification();
                return;
            }
            case 26: {
                this.handleCallState();
                return;
            }
            case 25: {
                // Submits an ActionDispatcher kind 22 for the notification to the subscriber's
                // executor. The result goes to ActionConsumer5 kind 15, which also carries the ids
                // array.
                NotificationController notificationController = (NotificationController)this.slot1;
                StatusBarNotification targetNotification = (StatusBarNotification)this.slot3;
                ActionDispatcher actionDispatcher = new ActionDispatcher(notificationController, 22, targetNotification);
                MainThreadSubscriber observer = (MainThreadSubscriber)this.slot2;
                int[] notificationIds = (int[])this.slot4;
                observer.submitToExecutor(actionDispatcher, new ActionConsumer5(notificationController, observer, targetNotification, notificationIds, 15));
                return;
            }
            case 24: {
                // The caller label is set only on an open session with a non-empty name. The
                // runnable in slot4 runs in every case.
                NativeCallSession nativeCallSession = (NativeCallSession)this.slot1;
                if (!nativeCallSession.closed) {
                    String string = (String)this.slot2;
                    if (!string.isEmpty()) {
                        nativeCallSession.setCallerLabel(string, (String)this.slot3);
                    }
                }
                ((NotificationRunnable2)this.slot4).run();
                return;
            }
            case 23: {
                // Same pattern as case 25, using a NotificationLoader kind 0 with ActionConsumer5
                // kind 13.
                StopwatchController stopwatchController = (StopwatchController)this.slot1;
                StatusBarNotification targetNotification = (StatusBarNotification)this.slot3;
                NotificationLoader notificationLoader = new NotificationLoader(stopwatchController, targetNotification, 0);
                MainThreadSubscriber observer = (MainThreadSubscriber)this.slot2;
                int[] notificationIds = (int[])this.slot4;
                observer.submitToExecutor(notificationLoader, new ActionConsumer5(stopwatchController, observer, targetNotification, notificationIds, 13));
                return;
            }
            case 22: {
                // Throws the replaced-cancellation exception when the enablement check fails, or
                // when the notification service is missing, disconnected or no longer showing this
                // notification.
                MusicIslandController musicController = (MusicIslandController)this.slot1;
                BooleanSupplier enablementCheck = (BooleanSupplier)this.slot2;
                NotificationRecord5 notificationRecord = (NotificationRecord5)this.slot3;
                BindingHost presenter = (BindingHost)this.slot4;
                if (!enablementCheck.getAsBoolean()) {
                    throw MusicIslandController.replacedCancellation();
                }
                FloatingNotifService notifService = FloatingNotifService.instance;
                if (notifService == null || !FloatingNotifService.state.connected || !MusicIslandController.isActiveNotification((StatusBarNotification)notificationRecord.notification)) {
                    throw MusicIslandController.replacedCancellation();
                }
                // active is read before reset, so the follow-up task learns whether the controller
                // was active before this restart.
                boolean isMediaSessionHandlingOwner1 = musicController.active;
                musicController.reset();
                // sequence is incremented after reset, marking the source created below as a new
                // generation.
                musicController.sequence++;
                StatusBarNotification notification = (StatusBarNotification)notificationRecord.notification;
                MusicNotificationSource controls = new MusicNotificationSource(musicController, notification, notifService);
                musicController.actualSource = controls;
                // The new source is set on both the controller and the presenter before start().
                // Then the handling task is submitted through the presenter with a no-op second
                // action.
                presenter.source = controls;
                presenter.start();
                NotificationHandleTask notificationHandleTask = new NotificationHandleTask(musicController, notificationRecord, notifService, presenter, isMediaSessionHandlingOwner1);
                MultiActionAdapter actionAdapter = new MultiActionAdapter(notificationHandleTask, 4);
                presenter.submit(actionAdapter, new NoOpAction(11));
                return;
            }
            case 21: {
                MusicIslandController musicController = (MusicIslandController)this.slot1;
                MusicSnapshot mediaMetadata = (MusicSnapshot)this.slot2;
                BindingHost presenter = (BindingHost)this.slot3;
                SessionRunnable sessionCallback = (SessionRunnable)this.slot4;
                // The shared last-value fields are written only when music is enabled. The text
                // update below runs either way.
                if (((SharedPreferences) musicController.host.prefs.primary).getBoolean("isMusicEnabled", true)) {
                    MusicPresenter.lastArtist = mediaMetadata.title;
                    MusicPresenter.lastSubtitle = mediaMetadata.title;
                }
                musicController.updateText(presenter, mediaMetadata, sessionCallback);
                return;
            }
            case 20: {
                NativeScene nativeController = (NativeScene)this.slot1;
                // slot2 is a one-element flag array. A true value, or a source that is no longer
                // valid, skips scheduling.
                if (((boolean[])this.slot2)[0]) return;
                MusicRequest musicUpdateRequest = (MusicRequest)this.slot3;
                if (!musicUpdateRequest.source.isValid()) return;
                // The returned handle goes into the one-element array in slot4, so whoever holds
                // that array can cancel the scheduled update.
                Cancelable cancelable = (Cancelable)nativeController.schedule(musicUpdateRequest, new SceneCallback(nativeController, 0));
                ((Cancelable[])this.slot4)[0] = cancelable;
                return;
            }
            case 19: {
                NativeScene nativeController = (NativeScene)this.slot1;
                NotchLayoutType layout = (NotchLayoutType)this.slot2;
                MainThreadSubscriber subscriber = (MainThreadSubscriber)this.slot3;
                BooleanSupplier condition = (BooleanSupplier)this.slot4;
                // A visibility of 0 equals View.VISIBLE. A small slot that is not visible ends
                // with onError(null) and no changes.
                if (nativeController.state.smallSlot(layout).visibility != 0) {
                    subscriber.onError(null);
                    return;
                }
                View layout2 = nativeController.state.smallSlot(layout).view;
                if (layout2 != null) {
                    layout2.setVisibility(View.GONE);
                }
                // 8 equals View.GONE, which keeps the stored state in step with the view hidden
                // above.
                nativeController.state.setSmallVisibility(layout, 8);
                // The stopwatch layout resets both its slot text and its stopwatch text view to
                // 00:00, so it does not show a stale time when reused.
                if (layout == NotchLayoutType.STOPWATCH) {
                    nativeController.setSmallText(layout, "00:00");
                    nativeController.clockSource.stopwatchSlot.control.setTextById(R.id.text_stopwatch, "00:00");
                }
                DeferredTask deferred = new DeferredTask(nativeController, condition, 3);
                // Moves the small scroller to page 1 with the hidden view, passing DeferredTask
                // kind 3, which wraps the condition.
                nativeController.views.smallScroller.applyPageChange(1, (FlexibleRelativeLayout)layout2, deferred, true);
                // Registers ActionRunner3 kind 6 and StepConsumer2 kind 7 as the subscriber's
                // success and error steps.
                subscriber.subscribeActual(new ActionRunner3(nativeController, subscriber, 6), new StepConsumer2(nativeController, subscriber, 7));
                return;
            }
            case 18: {
                NativeScene nativeController = (NativeScene)this.slot1;
                NotchPresentGate notchHost = nativeController.transportOwner;
                IconLoadRequest callState = (IconLoadRequest)this.slot2;
                ScreenLifecycle screenStateMonitor = (ScreenLifecycle)this.slot3;
                Boolean presentInternalCall = (Boolean)this.slot4;
                // Version guard. Example: version 4 becomes 5, and the task is built with 5. If
                // the request is cancelled, or another update moves the version to 6 while newTask
                // runs, this task is not stored, so only the latest update keeps its handle.
                ActionConsumer5 updateHandler = new ActionConsumer5(nativeController, screenStateMonitor, presentInternalCall, callState, 5);
                if (callState.cancelled) return;
                long updateVersion = 1L + callState.version;
                callState.version = updateVersion;
                ScheduledTask3 task = notchHost.newTask(new ResultDispatcher(callState, updateVersion, updateHandler, 10));
                if (callState.cancelled) return;
                if (callState.version != updateVersion) return;
                callState.call = task;
                return;
            }
            case 17: {
                RecordingBindings callController = (RecordingBindings)this.slot1;
                RecordingTask mediaSessionHandle = (RecordingTask)this.slot2;
                NotificationType callType = (NotificationType)this.slot3;
                NotificationRecord5 notificationRecord5 = (NotificationRecord5)this.slot4;
                mediaSessionHandle.subscribe(new NotificationBinding(callController, callType, notificationRecord5, mediaSessionHandle), new ResultConsumer(mediaSessionHandle, 2));
                return;
            }
            case 16: {
                ShadeController shadeController = (ShadeController)this.slot1;
                PanelFuture panelFuture = (PanelFuture)this.slot2;
                // Delivers only when the panel is shown, the future is not cancelled and its token
                // still equals the panel's current token. A stale future is dropped silently.
                if (!panelFuture.panel.isShown() || panelFuture.cancelled || panelFuture.token != panelFuture.panel.currentToken) return;
                // pending is cleared before the callback runs, so the callback sees no outstanding
                // future.
                shadeController.pending = null;
                ResultCallback12 resultHandler = (ResultCallback12)this.slot3;
                Exception updateError = (Exception)this.slot4;
                // The result is always null. A null error from slot4 means success.
                resultHandler.onResult(null, updateError);
                return;
            }
            case 15: {
                QuickContactPicker contactLoader = (QuickContactPicker)this.slot1;
                ArtworkRequest artworkRequest = (ArtworkRequest)this.slot2;
                Context context = (Context)this.slot3;
                Uri uri = (Uri)this.slot4;
                // Closed, cancelled and interrupted states are checked before and after the
                // contact read, so no result is posted for a request that ended during the read.
                if (contactLoader.closed || artworkRequest.cancelled || Thread.currentThread().isInterrupted()) return;
                try {
                    ContactInfo contactInfo = QuickContactPicker.readContact(context, uri);
                    if (contactLoader.closed) return;
                    if (artworkRequest.cancelled) return;
                    if (Thread.currentThread().isInterrupted()) return;
                    contactLoader.mainHandler.post(new DispatchTask7(contactLoader, artworkRequest, contactInfo, 11));
                }
                catch (RuntimeException runtimeException) {
                    // A RuntimeException from the read is posted to the main handler as
                    // RunnableTask kind 14, carrying the request.
                    contactLoader.mainHandler.post(new RunnableTask(contactLoader, 14, artworkRequest));
                }
                return;
            }
            case 14: {
                // compareAndSet lets the release run at most once for a shared flag. Every later
                // run returns at once.
                if (!((AtomicBoolean)this.slot1).compareAndSet(false, true)) return;
                // Nested finally blocks release the renderer, then the buffer, then the render
                // node's display list. Each step runs even if an earlier close throws.
                try {
                    try {
                        ((HardwareBufferRenderer)this.slot2).close();
                        return;
                    }
                    finally {
                        ((HardwareBuffer)this.slot3).close();
                    }
                }
                finally {
                    ((RenderNode)this.slot4).discardDisplayList();
                }
            }
            case 13: {
                Activity activity = (Activity)this.slot1;
                FrameLayout navigationCardContainer = (FrameLayout)this.slot2;
                View navigationCardContainer2 = (View)this.slot3;
                NotchFeatureState page = (NotchFeatureState)this.slot4;
                // The rebuild goes ahead only while the page is still the attached top page and
                // the activity is neither finishing nor destroyed.
                if (!PageManager.isAttachedTopPage(activity, navigationCardContainer, navigationCardContainer2, page)) return;
                if (activity.isFinishing()) return;
                if (activity.isDestroyed()) return;
                // The old page's resources are closed before its views are removed from the
                // container.
                PageManager.closePageResources(navigationCardContainer);
                navigationCardContainer.removeAllViews();
                Context context = ContextHelper.themed(activity);
                View pageView = LayoutInflater.from(context).inflate(R.layout.activity_other_notch_settings, navigationCardContainer, false);
                String pageKey = page.name;
                // A fresh state copy with the same name, priority and persistence becomes the
                // container tag before initPage runs.
                NotchFeatureState newPageState = new NotchFeatureState(pageKey, page.priority, page.persistent);
                navigationCardContainer.setTag(newPageState);
                PageManager.initPage(activity, pageKey, pageView, navigationCardContainer, newPageState);
                // -1 is MATCH_PARENT, so the page fills the container in both dimensions.
                navigationCardContainer.addView(pageView, new FrameLayout.LayoutParams(-1, -1));
                EdgeToEdgeHelper.applyBackground(activity, navigationCardContainer);
                EdgeToEdgeHelper.enableEdgeToEdge(activity);
                View backButton = pageView.findViewById(PageManager.getViewId(activity, "backButton"));
                // The back button is optional. When present, it gets FrameClickListener kind 1
                // bound to the activity and container.
                if (backButton != null) {
                    backButton.setOnClickListener(new FrameClickListener(activity, navigationCardContainer, 1));
                }
                PageManager.setupNavigation(activity, pageView, newPageState, true, false);
                // The page is marked active only after navigation is set up.
                PageManager.setPageActive(navigationCardContainer, true);
                return;
            }
            case 12: {
                NativeNotificationProducer notificationPresenter = (NativeNotificationProducer)this.slot1;
                View view = (View)this.slot2;
                MotionLayout motionLayout = (MotionLayout)this.slot3;
                LayoutType onComplete = (LayoutType)this.slot4;
                // Resets the view's translation and returns the motion layout to its start state
                // at progress 0, before the layout-specific restart.
                view.setTranslationX(0.0f);
                view.setTranslationY(0.0f);
                if (motionLayout != null && motionLayout.getCurrentState() != R.id.start) {
                    motionLayout.setTransition(R.id.start, R.id.end);
                    motionLayout.setProgress(0.0f);
                }
                // Ongoing system call: the call layout restarts unless the session reports
                // CALL_ENDED, and the system call page is then recreated in every case.
                if (onComplete == LayoutType.ONGOING_SYSTEM_CALL) {
                    NativeCallSession nativeCallSession = notificationPresenter.host.callOwner;
                    NativeNotificationProducer.requireOwner(nativeCallSession, onComplete);
                    if ((CallState)nativeCallSession.snapshotState().state != CallState.CALL_ENDED) {
                        notificationPresenter.host.startCall(NotchLayoutType.ONGOING_SYSTEM_CALL, true, new ErrorCallback2(notificationPresenter, 1));
                    }
                    nativeCallSession.createSystemCallPage(onComplete, false, new ErrorCallback2(notificationPresenter, 2));
                } else if (onComplete == LayoutType.INCOMING_SYSTEM_CALL) {
                    // Incoming system call: the layout restarts only when its expanded slot is
                    // visible (0), and the page is then recreated.
                    if (notificationPresenter.host.state.expandedSlot(onComplete).visibility == 0) {
                        notificationPresenter.host.startCall(NotchLayoutType.INCOMING_SYSTEM_CALL, true, new ErrorCallback2(notificationPresenter, 3));
                    }
                    NativeCallSession nativeCallSession = notificationPresenter.host.callOwner;
                    NativeNotificationProducer.requireOwner(nativeCallSession, onComplete);
                    nativeCallSession.createSystemCallPage(onComplete, false, new ErrorCallback2(notificationPresenter, 4));
                } else {
                    LayoutType layoutType = LayoutType.INCOMING_OTHER_CALL;
                    LayoutType layoutType2 = LayoutType.ONGOING_OTHER_CALL;
                    // Non-call layouts are hidden. Calls from other apps restart always for
                    // ongoing and only when visible for incoming, then hide the call background.
                    if (onComplete != layoutType && onComplete != layoutType2) {
                        notificationPresenter.hide(onComplete);
                    } else {
                        NotchLayoutType notchLayoutType2 = onComplete == layoutType ? NotchLayoutType.INCOMING_OTHER_CALL : NotchLayoutType.ONGOING_OTHER_CALL;
                        if (onComplete == layoutType2 || notificationPresenter.host.state.expandedSlot(onComplete).visibility == 0) {
                            notificationPresenter.host.startCall(notchLayoutType2, true, new ErrorCallback2(notificationPresenter, 5));
                        }
                        notificationPresenter.hideCallBackground(onComplete, false);
                    }
                }
                // Every branch ends by refreshing the island, restarting music and recomputing the
                // notch position.
                NativeScene notch2 = notificationPresenter.host;
                notch2.layoutOwner.refreshIsland(false);
                notch2.restartMusic();
                ((NotificationSession)notificationPresenter.session).getAnimationController().refreshNotchPosition();
                return;
            }
            case 11: {
                NotificationLoad notificationLoader = (NotificationLoad)this.slot1;
                Consumer consumer = (Consumer)this.slot3;
                Object config = this.slot4;
                // A cancelled loader or closed host returns without clearing loadTask. Otherwise
                // loadTask is cleared before the result is delivered.
                if (notificationLoader.cancelled) return;
                if (notificationLoader.host.closed) return;
                notificationLoader.loadTask = null;
                Exception failure = (Exception)this.slot2;
                try {
                    // A failure from slot2 goes to finishWithError. On success slot4 goes to the
                    // consumer, and an exception thrown by the consumer also reaches
                    // finishWithError.
                    if (failure != null) {
                        notificationLoader.finishWithError(failure);
                    } else {
                        consumer.accept(config);
                    }
                    return;
                }
                catch (Exception exception) {
                    notificationLoader.finishWithError(exception);
                }
                return;
            }
            case 10: {
                NotificationExpander notificationPresenter = (NotificationExpander)this.slot1;
                Consumer consumer = (Consumer)this.slot3;
                Object config = this.slot4;
                // Same as case 11, except that only the cancelled flag is checked and errors go to
                // failWith.
                if (notificationPresenter.cancelled) return;
                notificationPresenter.loadTask = null;
                Exception failure = (Exception)this.slot2;
                try {
                    if (failure != null) {
                        notificationPresenter.failWith(failure);
                    } else {
                        consumer.accept(config);
                    }
                    return;
                }
                catch (Exception exception) {
                    notificationPresenter.failWith(exception);
                }
                return;
            }
            case 9: {
                ScheduledTask3 iconLoader = (ScheduledTask3)this.slot1;
                Exception exception = (Exception)this.slot2;
                // On error, nothing happens unless the loader is still active. A non-retryable
                // loader completes with FALSE and a null second argument, and a retryable one
                // retries.
                if (exception != null) {
                    if (!iconLoader.isActive()) return;
                    if (!iconLoader.retryable) {
                        iconLoader.complete(Boolean.FALSE, null);
                    } else {
                        iconLoader.retry();
                    }
                    return;
                }
                Consumer updatePriority = (Consumer)this.slot3;
                Object updateType = this.slot4;
                // Without an error, slot4 is passed to the consumer without checking isActive.
                updatePriority.accept(updateType);
                return;
            }
            case 8: {
                // Hides the round count slot and shows the bitmap in the round icon. It then
                // applies the drawable to the large image view and calls requestLoad only when
                // applyImage returns true.
                NotchIconSlot slot = NotchIconSlot.ROUND_COUNT;
                NotificationPresenter2 presenter = (NotificationPresenter2)this.slot1;
                presenter.hideIfVisible(slot);
                presenter.roundIconView.setImageBitmap((Bitmap)this.slot4);
                ImageView imageView = (ImageView)presenter.views.get(NotchIconSlot.LARGE_IMAGE);
                IconLoadRequest iconLoadRequest = (IconLoadRequest)this.slot2;
                if (!iconLoadRequest.applyImage(imageView, null, (Drawable)this.slot3)) return;
                iconLoadRequest.requestLoad();
                return;
            }
            case 7: {
                BatteryMonitor updateBatteryView = (BatteryMonitor)this.slot1;
                boolean[] cancelled = (boolean[])this.slot2;
                // The one-element flag is checked before and after submit. Example: if it turns
                // true while submit runs, the returned call is cancelled at once. The handle is
                // also stored in slot3's array for later cancellation.
                if (cancelled[0]) return;
                ResultCallback12 resultCallback = (ResultCallback12)this.slot4;
                TaskCompletionCallback flagCallback = new TaskCompletionCallback(cancelled, 9, resultCallback);
                Cancelable pendingCall = updateBatteryView.host.session.submit(flagCallback);
                ((Cancelable[])this.slot3)[0] = pendingCall;
                if (!cancelled[0]) return;
                pendingCall.cancel();
                return;
            }
            case 6: {
                // highest protection level found across native libraries and APK splits
                ApplicationInfo applicationInfo2 = (ApplicationInfo)this.slot1;
                // Example: library names classify to 1, sourceDir scans to 0 and the first split
                // to 2. The level becomes 2 and the remaining splits are not scanned.
                int protectionLevel = 0;
                try {
                    int level;
                    String[] stringArray;
                    String nativeLibraryDir = applicationInfo2.nativeLibraryDir;
                    if (nativeLibraryDir != null && (stringArray = new File(nativeLibraryDir).list()) != null) {
                        level = 0;
                        int libCount = stringArray.length;
                        for (int i = 0; i < libCount; ++i) {
                            String lib = stringArray[i];
                            level = Math.max(level, GameModeDetector.classifyLibrary(lib));
                        }
                    } else {
                        level = 0;
                    }
                    // sourceDir is scanned even when the library names have already reached 2.
                    level = Math.max(level, GameModeDetector.scanNativeProtectionLevel(applicationInfo2.sourceDir));
                    // Split scanning is skipped when the level is already 2 and stops as soon as
                    // it reaches 2.
                    if (level != 2 && applicationInfo2.splitSourceDirs != null) {
                        String[] splitSourceDirs = applicationInfo2.splitSourceDirs;
                        for (String splitSourceDir : splitSourceDirs) {
                            level = Math.max(level, GameModeDetector.scanNativeProtectionLevel(splitSourceDir));
                            if (level == 2) break;
                        }
                    }
                    protectionLevel = level;
                }
                catch (Exception exception) {
                    // an unreadable package keeps level 0
                }
                Handler handler = new Handler(Looper.getMainLooper());
                SharedPreferences prefs = (SharedPreferences)this.slot3;
                Context context = (Context)this.slot4;
                // The result goes to DispatchTask2 kind 3 on the main looper, together with the
                // slot2 string, the preferences and the context.
                handler.post(new DispatchTask2((String)this.slot2, protectionLevel, prefs, context, 3));
                return;
            }
            case 5: {
                Context context = (Context)this.slot4;
                FeedbackForm feedbackForm = (FeedbackForm)this.slot3;
                // bl becomes true only when sendFeedback returns normally. Any Throwable, errors
                // included, leaves it false.
                boolean bl = false;
                try {
                    CookUiHelper.sendFeedback(context, (String)this.slot2);
                    bl = true;
                }
                catch (Throwable throwable) {
                }
                Activity page = (Activity)this.slot1;
                // The outcome is delivered on the activity's UI thread through MultiActionRunnable
                // kind 2.
                page.runOnUiThread(new MultiActionRunnable(feedbackForm, page, bl, 2));
                return;
            }
            case 4: {
                FetchResult downloadCompleteData = (FetchResult)this.slot3;
                CancellableTask2 handler = (CancellableTask2)this.slot4;
                // slot1's target is cast to the download controller. Its views may be null, in
                // which case only packageName is updated.
                DownloadIslandController viewBinder = (DownloadIslandController)((EventReceiver)this.slot1).target;
                try {
                    DownloadNotificationViews downloadViewHolder = viewBinder.viewBinder;
                    NativeScene viewPresenter = viewBinder.host;
                    if (downloadViewHolder != null) {
                        TextView openAppButton = downloadViewHolder.openAppButton;
                        NotificationSession host = viewPresenter.session;
                        // requireMainThread is called before each service lookup used for
                        // localized strings.
                        NotificationSession.requireMainThread();
                        AccessibilityService service = host.currentService();
                        openAppButton.setText(NotificationPlatform.getLocalizedString(service, R.string.open, new Object[0]));
                        viewBinder.viewBinder.openAppButton.setVisibility(View.VISIBLE);
                        viewBinder.viewBinder.cancelDownloadButton.setVisibility(View.GONE);
                    }
                    // packageName is stored even when no views are bound.
                    viewBinder.progressState.packageName = (String)this.slot2;
                    DownloadNotificationViews views = viewBinder.viewBinder;
                    if (views != null) {
                        views.titleText.setText(downloadCompleteData.label);
                        viewBinder.viewBinder.titleText.setVisibility(View.VISIBLE);
                        TextView subtitleText = viewBinder.viewBinder.subtitleText;
                        String label = downloadCompleteData.label;
                        NotificationSession host2 = viewPresenter.session;
                        NotificationSession.requireMainThread();
                        AccessibilityService service2 = host2.currentService();
                        subtitleText.setText(label + " " + NotificationPlatform.getLocalizedString(service2, R.string.installed_successfully, new Object[0]));
                        // Glide loads the icon from the completion data into the big icon view.
                        Glide.with(viewBinder.viewBinder.bigIconView.getContext()).load(downloadCompleteData.icon).into(viewBinder.viewBinder.bigIconView);
                    }
                }
                catch (Exception exception) {
                    // On any failure, handleError takes over and the delayed follow-up is not
                    // posted.
                    DownloadIslandController.handleError(viewBinder, handler, exception);
                    return;
                }
                // After success, ChargeTask kind 5 is posted on the same handler with a 3000 ms
                // delay.
                handler.postDelayed(new ChargeTask(viewBinder, handler, 5), 3000L);
                return;
            }
            case 3: {
                SpecialClockManager manager4 = (SpecialClockManager)this.slot1;
                MainThreadSubscriber subscriber = (MainThreadSubscriber)this.slot2;
                NotificationType pendingUpdates = (NotificationType)this.slot3;
                NotificationRecord5 disposalScheduler = (NotificationRecord5)this.slot4;
                // Subscribes a NotificationBinding built from the manager, type and record, with
                // ErrorCallback3 kind 3 as the error path.
                NotificationBinding statusBarObserver = new NotificationBinding(manager4, pendingUpdates, disposalScheduler, subscriber);
                ErrorCallback3 errorObserver = new ErrorCallback3(subscriber, 3);
                subscriber.subscribeActual(statusBarObserver, errorObserver);
                return;
            }
            case 2: {
                ClockGestureFrame actionState = (ClockGestureFrame)this.slot1;
                // A retired frame completes with CancellationException even if slot3 or slot4
                // holds a result or error.
                boolean isActive = actionState.isValid();
                TaskCallback4 taskCallback = (TaskCallback4)this.slot2;
                if (!isActive) {
                    taskCallback.onResult(null, new CancellationException("Alarm frame retired"));
                    return;
                }
                Exception exception = (Exception)this.slot3;
                if (exception != null) {
                    taskCallback.onResult(null, exception);
                } else {
                    // Boolean.TRUE.equals turns a null slot4 into false, so armed is never set
                    // from null, and the same value is reported to the callback.
                    boolean bl = Boolean.TRUE.equals((Boolean)this.slot4);
                    actionState.armed = bl;
                    taskCallback.onResult(bl, null);
                }
                return;
            }
            case 1: {
                ChargingPanel panel = (ChargingPanel)this.slot1;
                Activity activity = panel.activity;
                // The current field's ordinal is the preselected option. The supported flags mark
                // which options can be chosen, and unsupported ones show the fixed note string.
                int order = ((FieldType)this.slot4).ordinal();
                ChargingSettingsListener listener = new ChargingSettingsListener(panel, 4);
                String[] options = (String[])this.slot2;
                boolean[] supported = (boolean[])this.slot3;
                CookUiHelper.showOptionDialog(activity, "小岛右侧显示", "充电小岛右边显示哪一项。功率是电池端功率。", options, supported, order, "本机系统没有提供这项数据", listener);
                return;
            }
            case 0: {
                Activity activity = (Activity)this.slot1;
                // The bitmap is skipped when the activity is gone or the image view's tag no
                // longer equals positionName, so an image loaded for a reused view is not shown on
                // the wrong item.
                if (!Membership.isActivityAlive(activity)) return;
                ImageView imageView = (ImageView)this.slot3;
                Object tag = imageView.getTag();
                String positionName = (String)this.slot2;
                if (!positionName.equals(tag)) return;
                imageView.setImageBitmap((Bitmap)this.slot4);
                return;
            }
        }
    }
}
