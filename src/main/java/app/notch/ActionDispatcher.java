/*
 * Routes many kinds of callbacks through one class: each interface method casts the stored owner
 * and payload to the types that callback needs, and the kind field chooses the branch in methods
 * that have several. An instance only works through the interface its owner and payload were built
 * for, because a mismatched pair fails with a ClassCastException at the first cast. Instances also
 * create further instances. For example, onEvent wraps a QuickJobGuard with kind 10 or 11 and
 * hands it to runLatest. In createPresentation, kind 10 selects the quick-editor branch and any
 * other kind selects the quick-contact call branch. Call paths that cancel work use a Cancelable
 * handle returned from these methods.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import cook.feature.calls.ui.CookQuickContactActivity;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

public final class ActionDispatcher
        implements SwitchChangeListener, ClickListener,
                   Producer, ActionFactory2,
                   TaskFactory2, ValueSupplier5,
                   StateListener4, ResultCallback9, PresentationFactory,
                   PinnedListener, TaskFactory, CornerRadiusCallback, ValueProvider,
                   PageChangeListener, ContextValueProvider {

    /**
     * Object the callback acts on. Each interface method casts it to a different type, so it must
     * match the method that will be called.
     */
    public final Object owner;
    /**
     * Second input of the callback, cast per method in the same way as owner. Examples are a
     * NativeScene, a ContactInfo, a String or an Integer.
     */
    public final Object payload;
    /**
     * Branch selector, read only by methods with more than one path. Unlisted values fall to each
     * method's default branch.
     */
    public final int kind;

    public ActionDispatcher(Object owner, int kind, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Returns 2 only when the state manager is open, its call overlay exists and is showing, and
     * island mode is enabled in the payload scene's prefs. It returns 1 in every other case,
     * including a closed manager.
     */
    @Override
    public int getValue(Context context) {
        ContentStateManager stateManager = (ContentStateManager) owner;
        if (stateManager.closed) return 1;
        CallOverlay overlay = stateManager.callOverlay;
        return (overlay != null && overlay.isShowing()
                && ((NativeScene) payload).prefs.isIslandEnabled()) ? 2 : 1;
    }

    /**
     * Each kind reads a different value for its owner. Kinds 2, 23 and the default return the
     * notification's texts, kind 5 returns the island-enabled setting, and kind 6 returns the
     * island size. Kind 22 pairs a time label with a resume-action flag.
     */
    @Override
    public Object getValue() {
        switch (kind) {
            case 2: {
                SpecialClockManager manager = (SpecialClockManager) owner;
                return NotificationText.extractTexts(manager.host.context, ((StatusNotification) payload).statusBarNotification);
            }
            case 5: {
                NoticePanel panel = (NoticePanel) owner;
                AccessibilityService service = panel.host.host.service;
                return ((IslandAnimationController) payload).loadIslandEnabled();
            }
            case 6: {
                AnimationBuilder builder = (AnimationBuilder) owner;
                IslandAnimationController controller = builder.controller;
                return controller.getIslandSize((Context) payload);
            }
            case 23: {
                // The timer notification's texts, for the timer page's filter step.
                TimerController controller = (TimerController) owner;
                return NotificationText.extractTexts(controller.host.context, ((StatusNotification) payload).statusBarNotification);
            }
            case 22: {
                NotificationController controller = (NotificationController) owner;
                StatusBarNotification notification = (StatusBarNotification) payload;
                List<String> symbol = NotificationText.extractTexts(controller.host.service, notification);
                // Picks the text that matches the time-with-seconds pattern from the extracted
                // texts.
                String timeLabel = NotificationText.findMatch(symbol, NotificationText.timeWithSecondsPattern);
                // Checks the notification's action array against AppHolder.resumeLabels.
                boolean hasActions = TimerController.containsAction(
                        notification.getNotification().actions, AppHolder.resumeLabels);
                return new LabeledFlag(timeLabel, hasActions);
            }
            default: {
                NotificationController controller = (NotificationController) owner;
                return NotificationText.extractTexts(controller.host.service, ((StatusNotification) payload).statusBarNotification);
            }
        }
    }

    /**
     * Handles a volume slider move. Until the route is ready and summon sound is enabled, it
     * refreshes the binding instead, so the slider snaps back to the stored state.
     */
    @Override
    public void onValueChanged(float value) {
        SiriSliderBinding binding = (SiriSliderBinding) owner;
        FeatureRoute route = (FeatureRoute) payload;
        if (!route.isReadyToAdvance()) { binding.refresh(); return; }
        Activity activity = (Activity) route.owner;
        if (!SummonSoundPlayer.isSoundEnabled(activity)) { binding.refresh(); return; }
        // Rounds the value and clamps it to 1..10. For example, 0.4 rounds to 0 and becomes 1, 5.5
        // becomes 6, and 12.6 becomes 13 and then 10.
        int level = Math.max(1, Math.min(10, Math.round(value)));
        // Writes the clamped level back so the slider shows what is stored rather than the raw
        // drag position.
        binding.slider.setValueSilently(level);
        if (activity != null) {
            // Mode 0 opens the "cook_siri_ai" preferences privately. The level is clamped a second
            // time before saving.
            activity.getApplicationContext().getSharedPreferences("cook_siri_ai", 0).edit()
                    .putInt("summon_sound_volume_level", Math.max(1, Math.min(10, level))).apply();
        }
        binding.showVolume(level);
    }

    /**
     * Kind 15 starts a voice-recording notch layout through the bindings' host. Any other kind
     * builds a torch RecordingTask on the scene's main handler. Either way the caller gets a
     * Cancelable for the started work.
     */
    @Override
    public Cancelable createTask(ResultDispatcher dispatcher) {
        switch (kind) {
            case 15: {
                RecordingBindings bindings = (RecordingBindings) owner;
                NotchLayoutType layoutType = NotchLayoutType.VOICE_RECORDING;
                RecordingTask voiceTask = (RecordingTask) payload;
                ConditionCheck stopCondition = new ConditionCheck(voiceTask, 27);
                RecordingOwner slotBindings = bindings.slotBindings;
                AccessibilityServiceTask scheduler = new AccessibilityServiceTask(slotBindings, 0);
                return bindings.host.startRecording(layoutType, stopCondition, scheduler, dispatcher);
            }
            default: {
                TorchModeListener modeListener = (TorchModeListener) owner;
                TorchController controller = (TorchController) modeListener.target;
                NativeScene scene = (NativeScene) controller.host;
                RecordingTask task = (RecordingTask) payload;
                ConditionCheck stopCondition = new ConditionCheck(task, 27);
                RecordingTask newTask =
                        new RecordingTask(scene, scene.mainHandler,
                                stopCondition, dispatcher);
                // The offer check runs inside the new task through runSafely before the task is
                // returned as its own cancel handle.
                OfferCheckTask offerCheck = new OfferCheckTask(scene, newTask, 3);
                newTask.runSafely(offerCheck);
                return newTask;
            }
        }
    }

    /**
     * Plays or pauses the weather Lottie animation as the pager moves on or off the weather page.
     * It then forwards every page change to the listener it wraps.
     */
    @Override
    public void onPageChanged(View view, int pageIndex) {
        SmallWeatherController weatherController = (SmallWeatherController) owner;
        if (weatherController.isActive() && weatherController.error == null
                && view instanceof FlexibleRelativeLayout) {
            boolean isNowWeather = ((FlexibleRelativeLayout) view)
                    .getTheDynamicFunction() == IslandType.Weather;
            // cachedFlag keeps the animation from being restarted or paused again while the page
            // stays of the same type. It starts as a Boolean that may differ from both values.
            if (!Objects.equals(weatherController.cachedFlag,
                    Boolean.valueOf(isNowWeather))) {
                weatherController.cachedFlag = isNowWeather;
                LottieAnimationView lottie = weatherController.animationView;
                // With no composition loaded there is nothing to play. The flag is still updated,
                // so the next change of page type is what triggers the animation.
                if (lottie.getComposition() != null) {
                    NativeScene scene = (NativeScene) payload;
                    // Plays only on the weather page and only when the
                    // "key_weather_in_lock_screen" check passes. Otherwise it pauses.
                    if (isNowWeather && CompatHelper.isWeatherVisibleOnLock(
                            scene.service, weatherController.prefs, "key_weather_in_lock_screen")) {
                        lottie.playAnimation();
                    } else {
                        lottie.pauseAnimation();
                    }
                }
            }
        }
        // Forwarding runs even when the weather step above was skipped, for example when the
        // controller has an error. It runs as long as the controller is active.
        SmallWeatherController weatherController2 = (SmallWeatherController) owner;
        if (weatherController2.isActive() && weatherController2.originalPageListener != null) {
            weatherController2.originalPageListener.onPageChanged(view, pageIndex);
        }
    }

    @Override
    public void onValueCommitted(float value) {
        // The float is truncated, not rounded, so 12.8 sets a width extra of 12. Nothing changes
        // until the call notch controller is ready.
        if (((CallNotchController) owner).isReady()) {
            CookSettingsController controller = (CookSettingsController) payload;
            controller.setNotchWidthExtra((int) value);
        }
    }

    /**
     * Kind 10 collapses the quick view and then opens the quick editor after a delay. Any other
     * kind places a call to the payload contact, first showing a SIM chooser when the device needs
     * one.
     */
    @Override
    public Cancelable createPresentation(ResultCallback5 callback) {
        switch (kind) {
            case 10: {
                QuickJobGuard guard = (QuickJobGuard) owner;
                QuickViewController controller = (QuickViewController) guard.resource;
                controller.checkOwner();
                // One-element holder shared by the error dispatcher and the posted task. It lets a
                // failure from collapse reach the task that runs afterwards.
                Exception[] errRef = new Exception[]{null};
                ErrorDispatcher errorHandler = new ErrorDispatcher(errRef, 17);
                Cancelable collapseHandle = controller.collapse(errorHandler);
                // pendingCount is read once here and given to the task with errRef.
                long token = controller.pendingCount;
                NotificationTask2 task = new NotificationTask2(
                        controller,
                        token,
                        errRef,
                        callback,
                        (String) payload,
                        2);
                // postDelayed returns false when the handler cannot accept the task. The failure
                // is raised instead of returning a handle for a task that will never run.
                if(!controller.handler.postDelayed(task, 500L)) {
                    throw new IllegalStateException("Quick editor post rejected");
                }
                // The returned handle ties together the controller, the posted task and the
                // collapse handle, so cancelling covers both steps.
                return new CancelWrapper(controller, task, collapseHandle, 0);
            }
            default: {
                QuickJobGuard guard = (QuickJobGuard) owner;
                QuickContactCaller builder = (QuickContactCaller) guard.closeable;
                NativeScene scene = builder.scene;
                QuickContactCaller.ensureOwnerThread();
                QuickContactCaller.ensureOwnerThread();
                // The lease this caller started earlier is cancelled first, so each caller has at
                // most one lease pending.
                ContactLease previousTask = builder.currentLease;
                if (previousTask != null) {
                    previousTask.cancel();
                }
                if (!builder.isAvailable()) {
                    throw new IllegalStateException("Quick contact owner released");
                }
                ContactInfo contact = (ContactInfo) payload;
                // A contact without a number finishes at once with two null results. No lease is
                // created.
                if (contact.phoneNumber == null) {
                    callback.onResult(null, null);
                    return new ResourceReleaser(0);
                }
                // The static active lease is cancelled as well, so only one call lease is live
                // across all callers at a time.
                ContactLease activeTask = QuickContactCaller.activeLease;
                if (activeTask != null) {
                    activeTask.cancel();
                }
                // Pre-increment, so the first lease id is 1. Each new lease gets a larger id than
                // the one before.
                long leaseId = ++QuickContactCaller.leaseCounter;
                ContactLease lease = new ContactLease(builder,
                        leaseId,
                        contact.phoneNumber,
                        callback);
                QuickContactCaller.activeLease = lease;
                builder.currentLease = lease;
                try {
                    QuickViewController controller =
                            builder.quickView;
                    ErrorDispatcher errorHandler = new ErrorDispatcher(lease, 15);
                    controller.collapse(errorHandler);
                    // If collapsing the quick view already ended the lease, it is returned without
                    // dialing.
                    if (!lease.isActive()) {
                        return lease;
                    }
                    // When subscriptions are not supported, needsSelector starts true and the
                    // chooser activity is always used.
                    boolean supportsSubscriptions = QuickContactCaller.supportsSubscriptions(scene.service);
                    boolean needsSelector = !supportsSubscriptions;
                    Context service = scene.service;
                    List<SubscriptionInfo> info = null;
                    // With several SIMs and no default voice subscription the user has to pick one
                    if (supportsSubscriptions) {
                        SubscriptionManager manager =
                                service.getSystemService(SubscriptionManager.class);
                        // A missing SubscriptionManager throws here. The catch below then retires
                        // the lease with that error.
                        Objects.requireNonNull(manager, "Actual SubscriptionManager unavailable");
                        // A null list leaves needsSelector false and the call is placed directly.
                        // So does a single active SIM. Two SIMs with no matching default voice
                        // subscription open the chooser.
                        info = manager.getActiveSubscriptionInfoList();
                        needsSelector = info != null && info.size() > 1
                                && manager.getActiveSubscriptionInfo(
                                        SubscriptionManager.getDefaultVoiceSubscriptionId()) == null;
                    }
                    if (needsSelector) {
                        // This path does not retire the lease, so it stays active after the
                        // chooser activity is started.
                        QuickContactCaller.simDialogShown = true;
                        Intent dialog = new Intent(service, CookQuickContactActivity.class)
                                .putExtra("action_type", "show_choose_sim_dialog")
                                .putExtra("phone_number", contact.phoneNumber)
                                .putExtra("cook.quick.contact.lease", leaseId)
                                .addFlags(0x34000000);
                        service.startActivity(dialog);
                        Log.i("CookQuickContact", "transparent Activity dispatched lease=" + leaseId);
                    } else {
                        // Direct path: the call is placed with the subscription list, which may be
                        // null, and the lease is retired with no error.
                        lease.placeCall(service, info, null);
                        lease.retire(null);
                    }
                } catch(Exception error) {
                    // Any failure in the steps above retires the lease with that exception. The
                    // lease is still returned as the handle.
                    lease.retire(error);
                }
                return lease;
            }
        }
    }

    /** Kind 17 loads the notification's large icon; the other kinds give their value. */
    @Override
    public Object acquire() {
        return kind == 17 ? get() : getValue();
    }

    /**
     * Looks for the notification's large icon in order: the legacy bitmap field, the Icon, then
     * the "android.largeIcon" extra, and finally the "android.picture" extra. Any exception,
     * including a failed cast, yields null.
     */
    @Override
    public Object get() {
        BindingHost bindingHost = (BindingHost) owner;
        NotificationRecord5 record = (NotificationRecord5) payload;
        Context service = bindingHost.owner.host.service;
        Notification notification = ((StatusBarNotification) record.notification).getNotification();
        try {
            Bundle extras = notification.extras;
            Bitmap bitmap1 = notification.largeIcon;
            if (bitmap1 != null) return Bitmap.createBitmap(bitmap1);
            Icon icon = notification.getLargeIcon();
            if (icon != null) return NotchSettings.drawableToBitmap(icon.loadDrawable(service));
            if(extras != null) {
                Object largeIcon = extras.getParcelable("android.largeIcon");
                if(largeIcon instanceof Icon) return NotchSettings.drawableToBitmap(((Icon)largeIcon).loadDrawable(service));
                if(largeIcon instanceof Bitmap) return largeIcon;
                // Reached only when "android.largeIcon" is neither an Icon nor a Bitmap. A picture
                // that is not a Bitmap makes the cast throw, and the catch returns null.
                return (Bitmap)extras.getParcelable("android.picture");
            }
            return null;
        } catch(Exception ignored) {
            return null;
        }
    }

    /**
     * Acts only if this check is still the one registered for its activity and the activity is
     * neither finishing nor destroyed. Late results from replaced checks are dropped.
     */
    @Override
    public void onStateChanged(boolean isActive, boolean hasLicense, String message) {
        MembershipCheck membershipCheck = (MembershipCheck) owner;
        WeakHashMap<Activity, MembershipCheck> map = MembershipGuard.activeRequests;
        Activity activity = membershipCheck.activity;
        if (map.get(activity) == membershipCheck
                && !activity.isFinishing()
                && !activity.isDestroyed()) {
            // An active membership moves on to verification step 0. Otherwise a license starts
            // launch 7, and without one a toast shows the message, or a fixed fallback text when
            // the message is null or empty.
            if (isActive) {
                membershipCheck.verify(0);
            } else {
                Activity context = (Activity) payload;
                if (hasLicense) {
                    AppHolder.startLaunch(context, 7);
                } else {
                    Toast.makeText(context,
                            (message == null || message.isEmpty())
                                    ? "会员状态验证失败，请稍后重试"
                                    : message,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Kind 4 sets up the music controller's notice panel through a task that runs its setup step.
     * Any other kind opens standby mode with a clock face.
     */
    @Override
    public Cancelable createTask2(ResultDispatcher dispatcher) {
        switch (kind) {
            case 4: {
                MusicController controller = (MusicController) owner;
                MainThreadSubscriber mtSubscriber = (MainThreadSubscriber) payload;
                ConditionCheck stopCondition = new ConditionCheck(mtSubscriber, 2);
                NoticePanel noticePanel = (NoticePanel) controller.welcomeSlot;
                // The panel's ticket is read at creation and given to the guarded condition
                // together with the stop check.
                long ticket = ((NoticePanel) controller.welcomeSlot).ticket;
                GuardedCondition2 condition = new GuardedCondition2(noticePanel, ticket, stopCondition, 0);
                MainThreadSubscriber mtTask = noticePanel.host.createTask(condition, dispatcher);
                NoticeSetupTask setupTask = new NoticeSetupTask(noticePanel, mtTask, 0);
                mtTask.runSafely(setupTask);
                return mtTask;
            }
            default: {
                PendingTaskSet taskSet = (PendingTaskSet) owner;
                // Only 0 selects DIGITAL. Any other integer, such as 1 or 2, selects ANALOG.
                ClockFaceType faceType =
                        ((Integer) payload).intValue() == 0 ? ClockFaceType.DIGITAL : ClockFaceType.ANALOG;
                return taskSet.owner.standbySession.openStandby(faceType, dispatcher);
            }
        }
    }

    /**
     * Each kind builds the work for the content controller's guard and submits it through
     * runLatest with the same dispatcher.
     */
    @Override
    public void onEvent(ResultDispatcher dispatcher) {
        switch (kind) {
            case 12: {
                QuickContentController contentController = (QuickContentController) owner;
                QuickJobGuard guard = contentController.owner;
                // Kind 10 selects the quick-editor branch of createPresentation, with the String
                // payload as its text.
                ActionDispatcher action = new ActionDispatcher(guard, 10, (String) payload);
                SessionOptions stopCondition = new SessionOptions(4);
                guard.runLatest(action, stopCondition, dispatcher);
                return;
            }
            case 13: {
                QuickContentController contentController = (QuickContentController) owner;
                QuickJobGuard guard = contentController.owner;
                Runnable executor = (Runnable) payload;
                guard.runLatest(new ActionHandler(guard, 0),
                        executor,
                        dispatcher);
                return;
            }
            default: {
                QuickContentController contentController = (QuickContentController) owner;
                QuickJobGuard guard = contentController.owner;
                // Kind 11 with a ContactInfo reaches the call-placing default branch of
                // createPresentation.
                ActionDispatcher action = new ActionDispatcher(guard, 11, (ContactInfo) payload);
                SessionOptions stopCondition = new SessionOptions(4);
                guard.runLatest(action, stopCondition, dispatcher);
                return;
            }
        }
    }

    /**
     * Applies a finished app-list load to the quick panel. Results from a loader other than the
     * current one, or arriving after close, are ignored.
     */
    @Override
    public void onResult(List list, RuntimeException ex) {
        QuickContactPicker contactPicker = (QuickContactPicker) owner;
        if (contactPicker.closed) return;
        CatalogLoader loader = (CatalogLoader) payload;
        if (contactPicker.contactsObserver != loader) return;
        // Clearing the observer means a second result from the same loader is dropped by the check
        // above.
        contactPicker.contactsObserver = null;
        if (ex == null && list != null) {
            AppSelectionController panel = contactPicker.quickPanel;
            if (panel.closed) return;
            List apps =
                    SectionedListAdapter.toUnmodifiableList(list);
            SectionedListAdapter.checkUniqueKeys(apps, Collections.EMPTY_LIST, new ComparatorFactory(4));
            // The initial list is replaced, not appended. The panel is then reloaded, its selector
            // refreshed and the preview redrawn, in that order.
            panel.initialApps.clear();
            panel.initialApps.addAll(apps);
            panel.hasData = true;
            panel.reload();
            panel.refreshSelector();
            panel.renderPreview();
            // A section the screen was started with (the app list waited for this load) opens now,
            // once.
            CookUtils.handleQuickControlsIntent(contactPicker.hostActivity, contactPicker.hostActivity.getIntent());
        } else {
            // An error or a null list only shows a toast. The panel keeps its previous data.
            Toast.makeText(contactPicker.hostActivity, "应用列表暂不可用，请返回后重试",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the flashy-border switch. Turning it on when it is not already on requires
     * membership, and a failed check turns the switch back off and stops.
     */
    @Override
    public void onCheckedChanged(boolean enabled) {
        BorderAnimationController borderController =
                (BorderAnimationController) owner;
        if (borderController.closed) return;
        if (borderController.borderSwitch == null) return;
        BaseActivity activity = (BaseActivity) payload;
        if (borderController.isInteractive() && enabled
                && !borderController.flashyEnabled
                && !MembershipGuard.verifyMembership(activity,
                        "feature.border",
                        new BorderAnimationAction(borderController, 7))) {
            borderController.borderSwitch.setChecked(false, false);
            return;
        }
        BorderAnimationController controller = (BorderAnimationController) owner;
        if (controller.isInteractive()) {
            controller.flashyEnabled = enabled;
            controller.prefs.edit()
                    .putBoolean("key_flashy_border_enabled", enabled).apply();
            // Any dialog already shown is dismissed before the new one is shown, so at most one
            // border-mode dialog stays referenced.
            if (RenderHelper.consumeFlashyBorderStyle(activity, enabled)) {
                androidx.appcompat.app.AlertDialog existing = controller.pendingDialog;
                if (existing != null) existing.dismiss();
                controller.pendingDialog = RenderHelper.showBorderModeDialog(activity, true);
            }
        }
        // The switch is always reset to the stored flag. If the controller is not interactive, a
        // user toggle is therefore undone.
        controller.borderSwitch.setChecked(controller.flashyEnabled, false);
    }

    /**
     * Builds the music notch animation through the controller's AnimationBuilder, using fixed
     * layout, view and dimension resources. The payload is the target RelativeLayout, and the
     * small rounded music icon comes from the music scene's views.
     */
    @Override
    public Cancelable create(TaskCompletionCallback callback) {
        IslandPresentation radiusHost = (IslandPresentation) owner;
        CornerRadiusController radiusController = radiusHost.host;
        AnimationBuilder builder = (AnimationBuilder) radiusController.notchFlexBtn;
        NativeWindowOwner nativeScene = (NativeWindowOwner) radiusController.host;
        MyAccesibilityService service = nativeScene.service;
        RelativeLayout relativeLayout1 = (RelativeLayout) radiusController.imgFlex;
        MotionLayout motionLayout = (MotionLayout) radiusController.dismissTask;
        MusicScene musicScene =
                ((MusicScene) radiusController.imgFixed);
        View view = musicScene.scene.views.roundedSmallLayout.findViewById(R.id.imgMusic3RoundSmall);
        return builder.createAnimation(
                service, relativeLayout1, motionLayout,
                (RelativeLayout) payload, R.id.layoutMusic,
                R.id.bgMusicNotch, R.id.cardLeftBigIconParentMusic,
                R.id.back3SmallRoundMusic, R.dimen._150sdp,
                R.dimen._50sdp, R.dimen._50sdp, R.dimen._17sdp,
                R.dimen._17sdp, view, null,
                R.id.lottieParentBigMusicView, null, callback
        );
    }

    /**
     * Creates a CallSession for a notification record and registers it in the producer's
     * concurrent set before posting its sync task. The session is returned as the cancel handle.
     */
    public Cancelable submitRequest(
            NotificationRecord5 record,
            BooleanSupplier condition,
            KeyValueCallback listener,
            FutureResultListener resultListener) {
        Container container = (Container) owner;
        // Runs before anything is created, so an inactive container session fails without
        // registering anything.
        container.session.requireActive();
        ContainerCondition stopCondition = new ContainerCondition(container, 5, condition);
        MediaInfoProvider mediaState = new MediaInfoProvider(container, condition, listener, 4);
        NativeNotificationProducer producer = (NativeNotificationProducer) payload;
        CallSession session = new CallSession(producer, record, stopCondition, mediaState, resultListener);
        ((ConcurrentHashMap.KeySetView) producer.producers).add(session);
        NotificationSyncTask syncTask = new NotificationSyncTask(session, 0);
        session.postOnHandler(syncTask);
        return session;
    }
}
