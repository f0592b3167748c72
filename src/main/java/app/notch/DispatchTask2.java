/*
 * Packs one deferred action into a Runnable: the constructor stores a kind selector plus four
 * untyped slots (target, payload, extra, extra2), and run() casts those slots to the types that
 * kind expects. Kinds 0 to 2 handle entry, collapse and teardown of a weather island presentation
 * around a MotionLayout. Kind 3 records a game-mode scan result, kind 4 handles a tap on a
 * notification action button and kind 5 resumes or rolls back a pending view transition. Kind 6
 * queries step counts and posts them to a main-thread handler, kind 7 opens a call notification's
 * content intent, and any other kind scrolls a side window to a tab. Because the slots are
 * untyped, a caller must pass objects matching the kind, or run() throws ClassCastException.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;

/** Runs one of several deferred actions, selected by {@link #kind}. */
public final class DispatchTask2 implements Runnable {
    /**
     * Selects the branch in run(); values 0 through 7 each have a case, and any other value takes
     * the tab-scroll default.
     */
    public final int kind;
    public final Object target;
    public final Object payload;
    /**
     * Integer argument whose meaning depends on kind, for example a scan result in kind 3, a
     * generation in kind 7 or a one-based tab number in the default case.
     */
    public final int extra;
    public final Object extra2;

    /**
     * The AutoCloseable is stored as target like any other object; the constructors differ only in
     * argument order.
     */
    public DispatchTask2(AutoCloseable closeable, Object payload, int extra, Object extra2, int kind) {
        this.kind = kind;
        this.target = closeable;
        this.payload = payload;
        this.extra = extra;
        this.extra2 = extra2;
    }

    /**
     * Here the int comes second, after target.
     */
    public DispatchTask2(Object target, int index, Object payload, Object extra2, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = index;
        this.payload = payload;
        this.extra2 = extra2;
    }

    /**
     * Here the int comes fourth, just before kind.
     */
    public DispatchTask2(Object target, Object payload, Object extra2, int extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.extra2 = extra2;
        this.extra = extra;
    }

    /**
     * Fixes kind to 1, so run() reads the owner's controller and compares layout with the host's
     * current MotionLayout.
     */
    public DispatchTask2(MotionStateHandler owner, MotionLayout layout, Object exitId, int cachedWidth) {
        this.kind = 1;
        this.target = owner;
        this.extra2 = layout;
        this.payload = exitId;
        this.extra = cachedWidth;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                IslandPresentation presentation = (IslandPresentation) target;
                // Entry is skipped when the presentation is inactive, detached or has already
                // reported a failure; in that case nothing is cancelled either.
                if (presentation.isActive() && presentation.isAttached() && !presentation.failureReported) {
                    presentation.entryDeferred = true;
                    presentation.presentWeather(payload, (MotionLayout) extra2, extra, false);
                }
                break;
            }
            
            case 1: {
                IslandPresentation presentation = ((MotionStateHandler) target).controller;
                // Collapse proceeds only if the layout captured when scheduling is still, by
                // reference, the host's current MotionLayout and no animation is running; any
                // mismatch, such as the layout having been replaced meanwhile, cancels the
                // presentation instead.
                if (presentation.isActive() && presentation.isAttached()
                        && !presentation.failureReported
                        && (MotionLayout) presentation.host.dismissTask
                                == (MotionLayout) extra2 && !((IslandAnimationController) presentation.host
                                        .notchFixedBtn).isAnimationRunning()) {
                    presentation.collapse(payload, (MotionLayout) extra2, extra);
                } else {
                    presentation.cancel();
                }
                break;
            }
            
            case 2: {
                MotionStateHandler binding = (MotionStateHandler) target;
                // Teardown does nothing unless the binding is still expanded.
                if (!binding.isExpanded()) {
                    break;
                }
                IslandPresentation presentation = binding.controller;
                // The pending watchdog callback is removed from the host's handler before teardown
                // continues, so it cannot fire afterwards.
                if (presentation.watchdog != null) {
                    ((Handler) presentation.host.prefsStore).removeCallbacks(presentation.watchdog);
                }
                // The weather view goes to the small-weather owner only when it is visible and has
                // no vertical offset; the returned task is kept for later cancellation while the
                // presentation is active, otherwise it is cancelled at once.
                if (presentation.weatherView != null && presentation.weatherOffsetY == 0
                        && presentation.weatherView.getVisibility() == View.VISIBLE) {
                    Cancelable task = ((ExpandedWeatherOwner) presentation.host.imgFixed)
                            .attachSmallWeather(presentation.weatherView);
                    if (presentation.isActive()) {
                        presentation.pendingCancels.add(task);
                    } else {
                        task.cancel();
                    }
                }
                // With an expand request, the flex container's layout animation is cancelled and
                // it is hidden immediately with alpha reset to 1; without one it fades out over 20
                // ms.
                if (presentation.expandRequested) {
                    ResourceUtils.cancelLayoutAnimation(
                            (RelativeLayout) presentation.host.imgFlex, null);
                    ((RelativeLayout) presentation.host.imgFlex).setVisibility(View.GONE);
                    ((RelativeLayout) presentation.host.imgFlex).setAlpha(1f);
                    presentation.onWeatherGone();
                } else {
                    presentation.fadeOut(20L);
                }
                ((ExpandedWeatherOwner) presentation.host.imgFixed).refreshSmallLottie();
                ((NativeScene) presentation.host.btnPlus).restoreWeatherLottie = false;
                ((ExpandedWeatherOwner) presentation.host.imgFixed).onError(
                        presentation.goneHandled ? "collapsed" : "collapsed-awaiting-gone");
                ((IslandAnimationController) presentation.host.notchFixedBtn).unbindMotionLayout(
                        (MotionLayout) presentation.host.dismissTask, presentation);
                ((MotionLayout) presentation.host.dismissTask).setTransitionListener(null);
                ViewStateTracker.onViewDetached(extra, (MotionLayout) extra2, payload);
                presentation.reportFailure(null);
                break;
            }
            
            case 3: {
                // The package leaves the pending scan set before the result is examined, so it
                // never stays pending whatever the result.
                Set<String> pendingScans = GameModeDetector.pendingScans;
                String packageName = (String) target;
                pendingScans.remove(packageName);
                int result = extra;
                // Result 0 files the package as unknown and skips the screen refresh; 1 adds it to
                // the landscape set; any other value writes <package>_GameMode = 1 into the
                // override preferences when they are non-null, e.g. key "p_GameMode" for package
                // p. Both non-zero paths then call onScreenChanged with the context from extra2.
                if (result == 0) {
                    GameModeDetector.unknownPackages.add(packageName);
                } else {
                    if (result == 1) {
                        GameModeDetector.landscapeGames.add(packageName);
                    } else {
                        SharedPreferences overrides = (SharedPreferences) payload;
                        if (overrides != null) {
                            overrides.edit()
                                    .putInt(packageName + "_GameMode", 1).apply();
                        }
                    }
                    NotchOrientation.onScreenChanged((Context) extra2, true);
                }
                break;
            }
            
            case 4: {
                MultiNotifAdapter owner = (MultiNotifAdapter) target;
                // getClass() only forces a NullPointerException when the owner is null.
                owner.getClass();
                MultiItemHolder holder = (MultiItemHolder) payload;
                NotificationItem item = holder.item;
                NotificationReplyHelper active = owner.host.host.handlerHolder;
                // The tap is ignored unless the reply helper is ready.
                if (!active.isReady()) {
                    break;
                }
                
                Notification.Action action = (Notification.Action) extra2;
                NotchFeatureHelper notch = active.feature;
                notch.controller.currentService();
                String text = String.valueOf(action.title);
                // Null when the item has no notification; it drives the mail, dialer and messaging
                // special cases below.
                String mailPackage = item.notification == null ? null
                    : item.notification.getPackageName();
                // isMail is true for exactly two mail client package names.
                boolean isMail = "com.google.android.gm".equals(mailPackage)
                        || "com.microsoft.office.outlook".equals(mailPackage);
                RemoteInput[] remoteInputs = action.getRemoteInputs();
                // Sent directly when the action has no remote inputs, its title is not the
                // localized "reply", it is not the mail case with extra 1, and it is not a
                // "Message" title from a package containing the messaging substring. Otherwise
                // mail actions take the next branch and all others open inline reply; e.g. a mail
                // action without remote inputs and extra 1 goes to the mail branch.
                if ((remoteInputs == null || remoteInputs.length == 0)
                        && (!text.equals(NotificationPlatform
                                        .getLocalizedStringByName(
                                                notch.controller.currentService(),
                                                "reply"))
                                && (!isMail
                                        || extra != 1)
                                && (mailPackage == null
                                        || !mailPackage.contains("whatsapp")
                                        || !text.equalsIgnoreCase("Message")))) {
                    // An item showing the hidden-sensitive-content placeholder is not sent; the
                    // notification route is opened from the producer's context and run() returns.
                    if ("Sensitive notification content hidden".equals(item.text)) {
                        NativeNotificationProducer producer = notch.controller.requireOwner(
                                "a5 sensitive native route");
                        producer.checkMainThreadAndActive();
                        CookUiHelper.openNotificationRoute(producer.host.context);
                        return;
                    }
                    
                    try {
                        // For a package containing the dialer substring, compared lowercased, the
                        // action intent is sent directly here before sendPendingIntent is also
                        // called with it.
                        if (mailPackage != null
                                && mailPackage.toLowerCase(Locale.ROOT)
                                        .contains("samsung.android.dialer")) {
                            PendingIntent actionIntent = action.actionIntent;
                            if (actionIntent != null) {
                                actionIntent.send(notch.controller.currentService(), 0, null);
                            }
                        }
                        // Titles "call" or "call back", in any letter case, set the call flag.
                        boolean isCall = text.equalsIgnoreCase("call")
                                || text.equalsIgnoreCase("call back");
                        SingleNotifPresenter.sendPendingIntent(
                                notch.controller.currentService(), action.actionIntent, isCall, false);
                        // The item is queued for dismissal only if it has a notification.
                        // Exceptions from sending end this branch; all but a cancellation are
                        // reported.
                        if (item.notification != null) {
                            notch.controller.pendingDismissals.cancelMatching(item);
                        }
                        NotificationSession.refreshNotification(notch.controller, item);
                    } catch (Exception error) {
                        notch.controller.getClass();
                        boolean cancelled = error instanceof CancellationException;
                        if (!cancelled) {
                            NotificationSession.reportState(notch.controller, "multi-action-send",
                                    error.getClass().getSimpleName());
                        }
                    }
                } else if (isMail) {
                    // Mail actions that have remote inputs, a reply title or extra 1 are sent with
                    // both flags true and get no inline reply UI.
                    SingleNotifPresenter.sendPendingIntent(
                            notch.controller.currentService(), action.actionIntent, true, true);
                    NotificationSession.refreshNotification(notch.controller, item);
                } else {
                    // Inline reply: the action buttons are swapped for the reply layout,
                    // replyPending is set and the popup timeout cancelled before the field is
                    // cleared and the window flags are refreshed.
                    holder.setChildVisible("linMultiNotifActionButtons", false);
                    holder.setChildVisible("relMultiNotifReplyLayout", true);
                    notch.controller.notifState.replyPending = true;
                    notch.controller.notifCoordinator.cancelPopupTimeout();
                    EditText editText = (EditText) holder.findChildById(
                            "etMultiNotifReply");
                    editText.setText("");
                    notch.controller.sessionRef.updateWindowFlags();
                    holder.findChildById("colseMultiReplylayout").setOnClickListener(
                            new ActionClickListener6(active, holder, editText));
                    // Focus is requested 200 ms later through the helper, after the reply layout
                    // has been made visible.
                    active.postDelayed(new FocusRequestTask(
                                    active, holder, item, editText, 0), 200L);
                    holder.findChildById("imgMultiNotifButtonSendReply")
                            .setOnClickListener(new NoteSubmitListener(
                                            active, holder, item, editText, action));
                }
                break;
            }
            
            case 5: {
                PendingTransition pending = (PendingTransition) payload;
                NativeReturnOwner owner = (NativeReturnOwner) target;
                owner.getClass();
                // Stops here when advanceIfChanged reports no change for this step index, leaving
                // the pending transition untouched.
                if (!NativeReturnOwner.advanceIfChanged(pending, extra)) {
                    break;
                }
                
                // extra2 must be a non-null Boolean; null throws NullPointerException with the
                // given message.
                boolean permitted = ((Boolean) Objects.requireNonNull(
                        extra2, "actual ki.h5 result")).booleanValue();
                boolean autoExpand = owner.controller.host.config.shouldAutoExpand();
                NativeScene host = (NativeScene) owner.controller.host;
                // With auto-expand on, notch and orientation states must both be strictly
                // positive; otherwise non-negative is enough. E.g. notchState 0 passes without
                // auto-expand and fails with it.
                boolean orientationVisible = autoExpand
                        ? host.config.notchState > 0 && host.config.orientationState > 0
                        : host.config.notchState >= 0 && host.config.orientationState >= 0;
                TouchSequenceState item = pending.item;
                View primary = pending.primaryView;
                // Rollback path, taken when not permitted, when auto-expand is on but the lock
                // gate hides the notch, or when the states fail the check above: the pending entry
                // is removed, its end listener queued on the item, slide and scroll for the
                // primary view cancelled, and the view animated back.
                if (!permitted || (autoExpand && !host.lockGate.shouldShowNotch()) || !orientationVisible) {
                    owner.remove(pending);
                    if (pending.onEnd != null) {
                        item.listeners.add(pending.onEnd);
                    }
                    item.active = true;
                    owner.completed = false;
                    NativeReturnOwner.clearPending(item);
                    host.gestureOwner.cancelSlideForView(primary);
                    host.scrollOwner.cancelFor(primary);
                    AnimationState state = new AnimationState(pending);
                    item.pending = state;
                    // A return animation runs only when start and end X differ by at least half a
                    // pixel; e.g. start 10.2 and end 10.0 differ by 0.2, so the state is restored
                    // and finished immediately without an animator.
                    if (Math.abs(state.startX - state.endX) >= 0.5F) {
                        View view = state.view;
                        // The layer type is switched, and state.running set, only if the view was
                        // not already on a hardware layer.
                        if (view.getLayerType() != View.LAYER_TYPE_HARDWARE) {
                            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            state.running = true;
                        }
                        final DampedSpringInterpolator spring =
                                new DampedSpringInterpolator(200.0F, 0.75F);
                        state.animator = ValueAnimator.ofFloat(0.0F, 1.0F);
                        state.animator.setDuration(spring.getDurationMillis());
                        state.animator.setInterpolator(spring);
                        state.animator.addUpdateListener(new AnimationUpdateListener2(
                                        owner, state, item, 2));
                        state.animator.addListener(new AnimatorCallback2(owner, state));
                        state.animator.start();
                    } else {
                        owner.restoreOtherView(state);
                        owner.finishTransition(state);
                    }
                    break;
                }
                
                AnimationController controller = owner.controller;
                ViewVisibilityOwner state = controller.host.state;
                // Success path: the music or notification return view is hidden according to the
                // item's owner, then the primary view too.
                if (item.owner == PlaybackSource.MUSIC) {
                    state.setMusicReturnVisibility(View.INVISIBLE);
                } else {
                    state.setNotificationReturnVisibility(View.INVISIBLE);
                }
                primary.setVisibility(View.INVISIBLE);
                // The secondary view shifts by the _3sdp dimension, positive when
                // second_round_notch_pos is true (its default) and negative otherwise.
                if (pending.secondaryView != null) {
                    NativeScene scene = (NativeScene) owner.controller.host;
                    int offset = scene.service.getResources()
                            .getDimensionPixelSize(R.dimen._3sdp);
                    boolean leftSide = scene.getPrefBoolean("second_round_notch_pos", true);
                    pending.secondaryView.setTranslationX(leftSide ? offset : -offset);
                }
                // The phase is incremented before the retry task is built, so the task carries the
                // new value.
                int phase = ++pending.phase;
                // If creating the transport task throws, the pending entry is removed before the
                // exception propagates, so no stale transition stays registered.
                try {
                    AnimationController target2 = owner.controller;
                    RetryRunnable command = new RetryRunnable(
                            owner, pending, phase, 0);
                    pending.tween = target2.host.transportOwner.newTask(
                            new TaskCompletionCallback(target2, 23, command));
                    return;
                } catch (RuntimeException error) {
                    owner.remove(pending);
                    throw error;
                }
            }
            
            case 6: {
                StepCounter owner = (StepCounter) target;
                CancellationSignal signal = (CancellationSignal) payload;
                owner.getClass();
                // -1 means no count; source stays null unless a query returns 0 or more.
                int steps = -1;
                String source = null;
                RuntimeException queryError = null;
                try {
                    steps = owner.queryXiaomiHealth(signal);
                    if (steps >= 0) {
                        source = "xiaomi-health";
                    }
                } catch (RuntimeException error) {
                    queryError = error;
                }
                // The second query runs only if the first gave no count and the signal is not
                // cancelled; its exception carries the first one as suppressed.
                if (steps < 0 && !signal.isCanceled()) {
                    try {
                        steps = owner.queryMiuiSteps(signal);
                        if (steps >= 0) {
                            source = "xiaomi-steps";
                        }
                    } catch (RuntimeException error) {
                        if (queryError != null) {
                            error.addSuppressed(queryError);
                        }
                        queryError = error;
                    }
                }
                // A cancelled signal ends the task without posting anything to the main thread.
                if (signal.isCanceled()) {
                    break;
                }
                // Steps, source and any query error are posted together; steps may still be -1
                // alongside an error.
                owner.mainHandler.post(new StepsCountUpdater(
                                owner, extra, (String) extra2, steps, source, queryError));
                break;
            }
            
            case 7: {
                NativeCallSession owner = (NativeCallSession) target;
                int generation = extra;
                ParsedRecord contentGroup = (ParsedRecord) payload;
                WeatherCallTask callGroup = (WeatherCallTask) extra2;
                owner.getClass();
                // Only generation 2 does work; any other value just finishes the call group.
                if (generation == 2) {
                    StatusBarNotification expected = (StatusBarNotification) contentGroup.notification;
                    // With an expected notification, the group is cancelled rather than finished
                    // if the captured notification, revision or end time no longer match the
                    // session, or if the service is not the current instance or no longer tracks
                    // the notification key.
                    if (expected != null) {
                        NativeCallSession key = (NativeCallSession) contentGroup.session;
                        if (expected != key.notification
                                || contentGroup.revision != key.revision
                                || contentGroup.endTime != key.generation) {
                            callGroup.cancel();
                            break;
                        }
                        FloatingNotifService actual = (FloatingNotifService)
                                contentGroup.service;
                        if (actual == null
                                || actual != FloatingNotifService.instance
                                || !FloatingNotifService.isTracked(
                                        ((StatusBarNotification) contentGroup.notification).getKey())) {
                            callGroup.cancel();
                            break;
                        }
                    }
                    owner.telecom.getClass();
                    StatusBarNotification sbn = (StatusBarNotification) contentGroup.notification;
                    LaunchResult outcome;
                    // Off the main looper an IllegalStateException propagates, and the group is
                    // neither finished nor cancelled.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        throw new IllegalStateException("Call content requires Main");
                    }
                    // Outcome codes: 3 when the secondary supplier returns false, 5 when there is
                    // no content intent, 1 after a successful send, 7 with the exception if
                    // sending fails; only 7 carries an error to report.
                    if (!((CallBooleanSupplier) owner.telecom.secondary).getAsBoolean()) {
                        outcome = new LaunchResult(3, null);
                    } else if (sbn == null || sbn.getNotification() == null
                            || sbn.getNotification().contentIntent == null) {
                        outcome = new LaunchResult(5, null);
                    } else {
                        try {
                            PendingIntent contentIntent =
                                    sbn.getNotification().contentIntent;
                            // From API 34 the intent is sent with the primary context and options
                            // from allowBackgroundStartChained; older versions use the plain
                            // send().
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                ActivityOptions options = WindowCompat.allowBackgroundStartChained(
                                        ActivityOptions.makeBasic());
                                contentIntent.send(
                                        (Context) owner.telecom.primary, 0, null, null, null, null,
                                        options.toBundle());
                            } else {
                                contentIntent.send();
                            }
                            outcome = new LaunchResult(1, null);
                        } catch (Exception error) {
                            outcome = new LaunchResult(7, error);
                        }
                    }
                    Exception error = outcome.error;
                    if (error != null) {
                        owner.reportError(error);
                    }
                }
                // Reached for generations other than 2 and after every launch attempt, whatever
                // its outcome.
                callGroup.finish(null);
                break;
            }
            
            default: {
                // extra is a one-based tab number, e.g. extra 3 scrolls to index 2.
                int tabIndex = extra - 1;
                ((SideWindowManager) target).tapOrScrollTo(
                        (DynamicNotchScroller) payload,
                        (FlexibleRelativeLayout) extra2, tabIndex);
                break;
            }
        }
    }
}
