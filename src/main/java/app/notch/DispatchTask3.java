/*
 * Deferred work item that carries a kind code, a target and a long token. run() switches on kind
 * across 25 branches (0 to 23 plus default), each casting target to the type its kind expects, so
 * a mismatched pair throws ClassCastException. Most branches first compare the token with a
 * generation, serial or timestamp held by the target and return without acting when it is stale.
 * Several branches clear the target's pending-task field before that check. Kinds 0, 21, 22 and
 * default share one shape: a shown session fades its content in after the touch and time gates,
 * and otherwise the layout is hidden, the scene disabled and follow-up work started.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenview.activity.LiveAlertsActivity;
import com.zentenix.notchscreenview.customClockViews.StandByAnalogCalender;
import com.zentenix.notchscreenview.customClockViews.StandByCalender;
import com.telrevia.cook.R;

import java.time.LocalDate;
import java.util.EnumMap;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLongArray;

public final class DispatchTask3 implements Runnable {
    /**
     * Picks the branch in run(). Any value outside 0 to 23 reaches the default branch, which
     * expects an IslandTransitionSession.
     */
    public final int kind;
    public final Object target;
    /**
     * Captured at construction and compared in run() against state on the target. A mismatch, or a
     * stamp not past a recorded time, makes the branch return without acting.
     */
    public final long token;

    public DispatchTask3(int kind, long token, Object target) {
        this.kind = kind;
        this.target = target;
        this.token = token;
    }

    /**
     * Always kind 18, so target is a FrameScheduler. options is not stored.
     */
    public DispatchTask3(FrameScheduler target, long token, SessionOptions options) {
        this.kind = 18;
        this.target = target;
        this.token = token;
    }

    /**
     * Fixes kind 14. The context argument is not kept.
     */
    public DispatchTask3(ResidentWindowPresenter target, Context context, long token) {
        this.kind = 14;
        this.target = target;
        this.token = token;
    }

    @Override
    public final void run() {
        View view;
        switch (this.kind) {
            case 0: {
                BluetoothMotionController bluetoothMotionController = (BluetoothMotionController) this.target;
                // When fullscreen, the hidden animated view fades in only if the stamp is more
                // than 1500 past the scene's last touch and the pending time for this step (0 when
                // absent) is before the stamp. For example, stamp 10000 with last touch 9000 is
                // too soon, so nothing happens.
                if (bluetoothMotionController.fullscreen) {
                    ArtworkMotionController artworkMotionController = bluetoothMotionController.host;
                    long stamp = this.token;
                    NativeScene nativeScene = (NativeScene) artworkMotionController.viewRequests;
                    Long defaultTime = 0L;
                    if (stamp - nativeScene.shortcutOwner.lastTouchTime > 1500 && ((Long) ((EnumMap) artworkMotionController.pending).getOrDefault(bluetoothMotionController.type, defaultTime)).longValue() < stamp) {
                        if (bluetoothMotionController.animatedView.getVisibility() != View.VISIBLE) {
                            bluetoothMotionController.fadeIn();
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    ArtworkMotionController artworkMotionController = bluetoothMotionController.host;
                    long stamp = this.token;
                    BluetoothSession bluetoothPanel = (BluetoothSession) artworkMotionController.callbacks;
                    NativeScene nativeScene = (NativeScene) artworkMotionController.viewRequests;
                    BluetoothStep bluetoothStep = bluetoothMotionController.type;
                    // Otherwise restrictions are lifted while attached. The notch layout is hidden
                    // with alpha reset to 1 when it is visible and the current time for this step
                    // is before the stamp. Then the scene is disabled, runAsync is called, and
                    // checkAutoRestart runs last.
                    if (bluetoothMotionController.isAttached()) {
                        nativeScene.restricted = false;
                    }
                    EnumMap enumMap = (EnumMap) artworkMotionController.current;
                    Long defaultTime = 0L;
                    if (((Long) enumMap.getOrDefault(bluetoothStep, defaultTime)).longValue() < stamp && bluetoothMotionController.notchLayout.getVisibility() == View.VISIBLE) {
                        bluetoothMotionController.notchLayout.setVisibility(View.GONE);
                        bluetoothMotionController.notchLayout.setAlpha(1.0f);
                    }
                    ((IslandAnimationController) artworkMotionController.targets).setSceneEnabled(false);
                    IslandAnimationController islandAnimationController = (IslandAnimationController) artworkMotionController.targets;
                    bluetoothMotionController.runAsync(new IndexedCallable(islandAnimationController, 0), new ProgressListener(bluetoothMotionController, true, 0));
                    bluetoothPanel.checkAutoRestart();
                    return;
                }
                break;
            }
            case 1: {
                ChargingNotchController chargingNotchController = (ChargingNotchController) this.target;
                if (chargingNotchController.canShow()) {
                    long stamp = this.token;
                    if (stamp == chargingNotchController.generation) {
                        NativeScene nativeScene = chargingNotchController.host;
                        // Shows target 6 only when notchState is positive and the lock gate
                        // refuses to expand the notch. A failed canShow() or a stale generation
                        // skips everything.
                        if (nativeScene.config.notchState > 0 && !nativeScene.lockGate.canExpandNotch()) {
                            nativeScene.transition.showTarget(nativeScene.service, 6, null, false, null);
                            return;
                        }
                    }
                    return;
                }
                return;
            }
            case 2: {
                MusicScene musicScene = (MusicScene) this.target;
                // Cleared before the checks, so the field is null after this task runs even when
                // the token is stale.
                musicScene.pendingTick = null;
                if (musicScene.isActive() && this.token == musicScene.token) {
                    musicScene.startRequest(new MusicSceneCallback(musicScene, 3));
                    return;
                }
                return;
            }
            case 3: {
                IslandPresentation islandPresentation = (IslandPresentation) this.target;
                if (islandPresentation.isActive()) {
                    Defaults weatherType = Defaults.WEATHER;
                    long stamp = this.token;
                    // liveSource chooses between the fade-in path and the dismissal path below.
                    boolean showing = islandPresentation.liveSource;
                    CornerRadiusController cornerRadiusController = islandPresentation.host;
                    if (showing) {
                        if (((Defaults) cornerRadiusController.slider) != Defaults.RINGER) {
                            IslandAnimationController islandAnimationController = (IslandAnimationController) cornerRadiusController.notchFixedBtn;
                            // Callbacks are cleared only when the island still holds this
                            // presentation's watchdog, compared by identity, so a different
                            // callback is left in place. The ringer episode skips this step.
                            if (islandAnimationController.sharedState.callbackRunnable == islandPresentation.watchdog) {
                                islandAnimationController.setCallbacks(null, null);
                            }
                        }
                        if (stamp - ((NativeScene) cornerRadiusController.btnPlus).shortcutOwner.lastTouchTime > 1500) {
                            PolicyContinuation episode = (PolicyContinuation) cornerRadiusController.imgFixed;
                            if (episode.getStartTime() < stamp) {
                                int visibility = cornerRadiusController.btnMinus.getVisibility();
                                Defaults episodeType = (Defaults) cornerRadiusController.slider;
                                // && binds tighter than ||, so this fades in when the minus button
                                // is not visible (0), or when the episode is weather and not yet
                                // primed.
                                if (visibility != 0 || episodeType == weatherType && !islandPresentation.weatherPrimed) {
                                    islandPresentation.fadeIn();
                                }
                                if (episodeType == weatherType) {
                                    islandPresentation.schedule(new WeatherTask((ExpandedWeatherOwner) episode, 0));
                                }
                            }
                        }
                    } else {
                        // Music with a non-negative notch state is checked first, then a
                        // deferrable face. Each presents only when no transition is already
                        // running.
                        Defaults episodeType = (Defaults) cornerRadiusController.slider;
                        Defaults musicType = Defaults.MUSIC;
                        if (episodeType == musicType && ((NativeWindowOwner) cornerRadiusController.host).notchState >= 0) {
                            if (!islandPresentation.transitioning) {
                                islandPresentation.presentMusic(islandPresentation.transitionListener, (MotionLayout) cornerRadiusController.dismissTask, R.id.start, true);
                            }
                        } else if (islandPresentation.isDeferrable()) {
                            if (!islandPresentation.transitioning) {
                                islandPresentation.presentFace(islandPresentation.transitionListener, (MotionLayout) cornerRadiusController.dismissTask, R.id.start, true);
                            }
                        } else {
                            if (islandPresentation.isAttached()) {
                                ((NativeScene) cornerRadiusController.btnPlus).restricted = false;
                            }
                            PolicyContinuation episode = (PolicyContinuation) cornerRadiusController.imgFixed;
                            // The flexible layout is hidden only when it is visible and the
                            // episode's duration is below the stamp. Only then are follow-up tasks
                            // scheduled, one per matching type; music and weather exclude each
                            // other since both compare currentType.
                            if (episode.getDuration() < stamp && ((RelativeLayout) cornerRadiusController.imgFlex).getVisibility() == View.VISIBLE) {
                                ((RelativeLayout) cornerRadiusController.imgFlex).setVisibility(View.GONE);
                                ((RelativeLayout) cornerRadiusController.imgFlex).setAlpha(1.0f);
                                Defaults currentType = (Defaults) cornerRadiusController.slider;
                                if (currentType == musicType) {
                                    islandPresentation.schedule(new MusicStepTask((MusicScene) episode, 9));
                                }
                                if (cornerRadiusController.isFocusEpisode()) {
                                    islandPresentation.schedule(new FocusTask((NotchFocusController) episode, 5));
                                }
                                if (cornerRadiusController.isRecordingPage()) {
                                    islandPresentation.schedule(new AnimStepRunnable((RecordingPage) episode, 0));
                                }
                                if (currentType == weatherType) {
                                    islandPresentation.schedule(new StateRunnable(islandPresentation, 9));
                                }
                            }
                            ((IslandAnimationController) cornerRadiusController.notchFixedBtn).setSceneEnabled(false);
                            // Reached on this dismissal path whether or not the layout was hidden,
                            // after the scene is disabled.
                            islandPresentation.runAfterSync(true, null);
                        }
                    }
                }
                return;
            }
            case 4: {
                FaceUnlockController faceUnlockController = (FaceUnlockController) this.target;
                // Finishes face unlock only for the episode whose token this task captured.
                if (faceUnlockController.isActive() && this.token == faceUnlockController.episodeToken) {
                    faceUnlockController.finish(true);
                    return;
                }
                return;
            }
            case 5: {
                Activity activity = (Activity) this.target;
                if (ActivityPolicy.isActivityActive(activity)) {
                    // Ensures SettingsHelper is initialized before the generation is read.
                    AtomicLongArray flags = SettingsHelper.counters;
                    long generation = SettingsHelper.generation.get();
                    long stamp = this.token;
                    // Uses the same current-and-even generation rule as the default branch of
                    // ConditionCheck2. Here LiveAlertsActivity starts without copied extras, and
                    // the activity is not finished.
                    if (stamp != generation || (stamp & 1) != 0 || !ActivityPolicy.isActivityReady(activity) || !MembershipGuard.hasValidCredential(activity, "feature.live_alert")) {
                        return;
                    }
                    activity.startActivity(new Intent(activity, LiveAlertsActivity.class));
                    return;
                }
                return;
            }
            case 6: {
                RoundNotifPresenter roundNotifPresenter = (RoundNotifPresenter) this.target;
                // The condition is evaluated before restarting and then passed back in, so the
                // next rotation uses the same supplier. A false result, another token or a stopped
                // animation leaves rotation untouched.
                if (roundNotifPresenter.isOwningService() && roundNotifPresenter.animating && roundNotifPresenter.animationToken == this.token && roundNotifPresenter.stopCondition.getAsBoolean()) {
                    roundNotifPresenter.startRotation(true, roundNotifPresenter.stopCondition);
                    return;
                }
                return;
            }
            case 7: {
                NotificationDismissal notificationDismissal = (NotificationDismissal) this.target;
                // Revealed notifications go through full dismissal. Otherwise the branch either
                // installs a pre-draw reset or marks the dismissal pending.
                if (notificationDismissal.revealed) {
                    NotificationDismissController terminalLayoutHandler = notificationDismissal.host;
                    ((DataSourceHolder) terminalLayoutHandler.dismissState).scene.restricted = false;
                    // Hidden only if the layout exists, is visible and was last reset before the
                    // stamp. Visibility 8 is View.GONE, set on the single-notification slot when
                    // there is no source and on the notification slot otherwise.
                    if (notificationDismissal.lastResetTime() < this.token && (view = notificationDismissal.targetLayout) != null && view.getVisibility() == View.VISIBLE) {
                        notificationDismissal.targetLayout.setVisibility(View.GONE);
                        notificationDismissal.targetLayout.setAlpha(1.0f);
                        if (notificationDismissal.source == null) {
                            ((DataSourceHolder) terminalLayoutHandler.dismissState).visibilityOwner.setExpandedVisibility(LayoutType.SINGLE_NOTIFICATION, 8);
                        } else {
                            ((DataSourceHolder) terminalLayoutHandler.dismissState).visibilityOwner.setExpandedVisibility(LayoutType.NOTIFICATION, 8);
                        }
                    }
                    // With a source, the dismissal is marked pending. While the layout is
                    // attached, its listener and view tracking are released before the page is
                    // dismissed.
                    if (notificationDismissal.source != null) {
                        notificationDismissal.pendingDismiss = true;
                        if (notificationDismissal.isLayoutAttached()) {
                            notificationDismissal.detachListener();
                            ViewStateTracker.stopTracking(notificationDismissal.motionLayout);
                        }
                    }
                    // The alpha update and scene disable come before finish(null), and dismissPage
                    // runs last with the hook callback.
                    MotionLayout motionLayout = notificationDismissal.motionLayout;
                    IslandAnimationController islandAnimationController = (IslandAnimationController) terminalLayoutHandler.ownerSession;
                    NotchFocusController.onViewAlphaChanged(motionLayout, islandAnimationController.host.shieldView);
                    islandAnimationController.setSceneEnabled(false);
                    notificationDismissal.finish(null);
                    ((IslandAnimationController) terminalLayoutHandler.ownerSession).dismissPage(notificationDismissal.hookCallback);
                    return;
                }
                if (notificationDismissal.cancelled) {
                    return;
                }
                // A reset is installed only while attached and not reset after the cutoff. It also
                // needs no pending transition and no existing pre-draw listener, so listeners are
                // never stacked.
                if (notificationDismissal.isLayoutAttached() && notificationDismissal.lastResetTime() <= notificationDismissal.cutoffTime) {
                    if (notificationDismissal.pendingTransition == null && notificationDismissal.preDrawListener == null) {
                        ViewTreeObserver viewTreeObserver = notificationDismissal.motionLayout.getViewTreeObserver();
                        // A dead observer is skipped, because calling add on it throws.
                        if (viewTreeObserver.isAlive()) {
                            notificationDismissal.preDrawObserver = viewTreeObserver;
                            notificationDismissal.preDrawListener = new PreDrawHandler(notificationDismissal, 3);
                            try {
                                notificationDismissal.preDrawObserver.addOnPreDrawListener(notificationDismissal.preDrawListener);
                                // The transition listener is removed before jumping to the start
                                // state. The layout request and invalidate then lead to a pre-draw
                                // pass.
                                notificationDismissal.motionLayout.setTransitionListener(null);
                                notificationDismissal.motionLayout.jumpToState(R.id.start);
                                notificationDismissal.motionLayout.requestLayout();
                                notificationDismissal.motionLayout.invalidate();
                                return;
                            } catch (RuntimeException e) {
                                // On failure the pre-draw hook is removed, and the transition
                                // listener is restored if the dismissal can still run. The error
                                // is logged, not thrown.
                                notificationDismissal.detachPreDraw();
                                if (notificationDismissal.canRun() && notificationDismissal.isLayoutAttached()) {
                                    notificationDismissal.motionLayout.setTransitionListener(notificationDismissal.transitionListener);
                                }
                                Log.w("CookNotifDismissal", "Terminal layout request unavailable", e);
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                    return;
                }
                // Detached, or reset after the cutoff: any pre-draw hook is dropped and the
                // dismissal is left pending.
                notificationDismissal.detachPreDraw();
                notificationDismissal.pendingDismiss = true;
                return;
            }
            case 8: {
                NotificationExpander notificationExpander = (NotificationExpander) this.target;
                // The watchdog field is read and cleared first. The island's callbacks are cleared
                // only if they still point to this same task object.
                DispatchTask3 runnable = notificationExpander.watchdogTask;
                notificationExpander.watchdogTask = null;
                ScopedResources resources = notificationExpander.context;
                IslandAnimationController islandAnimationController = (IslandAnimationController) resources.source;
                if (islandAnimationController.sharedState.callbackRunnable == runnable) {
                    islandAnimationController.setCallbacks(null, null);
                }
                if (notificationExpander.isAttached()) {
                    DataSourceHolder holder = ((IslandAnimationController) resources.source).sharedState;
                    long stamp = this.token;
                    // Both gates use the stamp: it must be more than 1500 after the last touch and
                    // later than lockedUntil. For example, stamp 5000, last touch 3000 and
                    // lockedUntil 6000 pass the first gate and fail the second.
                    if (stamp - holder.lastTouchTime > 1500 && holder.lockedUntil < stamp) {
                        View expandedView = notificationExpander.backgroundLayout;
                        // The background may be null. A hidden one fades in, as the motion
                        // sessions' watchdogs do for their content.
                        if (expandedView != null && expandedView.getVisibility() != View.VISIBLE) {
                            notificationExpander.fadeInBackground();
                        }
                    }
                }
                return;
            }
            case 9: {
                NotchMusicController notchMusicController = (NotchMusicController) this.target;
                // Cleared before the checks. refreshAll runs only when the stored expiry time
                // still equals the token.
                notchMusicController.refreshOrOffIconOrTasks = null;
                if (!notchMusicController.isActive() || ((NotchFeatureHelper) notchMusicController.helperOrPrefsOrScroller).controller.notifState.lastExpiryRealtime != this.token) {
                    return;
                }
                notchMusicController.refreshAll();
                return;
            }
            case 10: {
                PreDrawScheduler preDrawScheduler = (PreDrawScheduler) this.target;
                long stamp = this.token;
                synchronized (preDrawScheduler.lock) {
                    // Currency and host identity are checked under the lock, but all work below
                    // runs outside it.
                    if (!preDrawScheduler.isCurrent(stamp) || preDrawScheduler.owner.host != preDrawScheduler.layout) {
                        return;
                    }
                }
                // Order matters: invalid cancels, a focus context that moved on resets (as onPreDraw
                // does), and only otherwise is the work done.
                if (!preDrawScheduler.matchesCurrentLayout()) {
                    preDrawScheduler.cancel();
                } else if (preDrawScheduler.shouldContinue()) {
                    preDrawScheduler.reset();
                } else {
                    // finished and the listener release still run when the removal or the post
                    // throws. The cancel and reset paths do not reach them.
                    try {
                        if (!preDrawScheduler.isNotificationVisible()) {
                            // The session entry is removed only for a non-null notification. The
                            // follow-up runnable is posted to the main handler in either case.
                            StatusBarNotification statusBarNotification = preDrawScheduler.target.notification;
                            if (statusBarNotification != null) {
                                NotchSessionState.INSTANCE.remove(preDrawScheduler.target.notification, statusBarNotification.getKey());
                            }
                            NotificationPresenter notificationPresenter = preDrawScheduler.owner;
                            NotchFeatureHelper notificationFeatureHelper = preDrawScheduler.layout;
                            notificationPresenter.mainHandler.post(new DelayedRunnable(notificationFeatureHelper, 2));
                        }
                    } finally {
                        preDrawScheduler.finished = true;
                        preDrawScheduler.detachListeners();
                    }
                }
                return;
            }
            case 11: {
                // Boxed so that equals compares values with the Long stored in animTokens. A
                // missing entry gives null and never matches, and with 7 stored a token of 6
                // leaves the view unchanged.
                Long boxedToken = this.token;
                WeakHashMap weakHashMap = ViewFadeUtils.animTokens;
                View fadedView = (View) this.target;
                if (boxedToken.equals(weakHashMap.get(fadedView))) {
                    fadedView.setVisibility(View.GONE);
                    fadedView.setTranslationX(0.0f);
                    // The entry is removed only after a match, so a different token stays
                    // registered.
                    weakHashMap.remove(fadedView);
                }
                return;
            }
            case 12: {
                MembershipPromptController membershipPromptController = (MembershipPromptController) this.target;
                long stamp = this.token;
                // Cleared first, so the field is null even when the checks below fail.
                membershipPromptController.pendingRunnable = null;
                MusicController musicController = membershipPromptController.island.welcomeSlots;
                PromptContent promptContent = (PromptContent) musicController.activeSet;
                // Needs an open controller whose prompt has a nonzero timeout. It also needs an
                // active expiry panel holding this ticket and a visible (0) expanded expiry slot
                // before the panel action fires.
                if (!musicController.closed && promptContent != null && promptContent.timeout != 0) {
                    if (((NoticePanel) musicController.expirySlot).isActive() && ((NoticePanel) musicController.expirySlot).ticket == stamp && membershipPromptController.island.state.expandedSlot(LayoutType.EXPIRY).visibility == 0) {
                        musicController.onPanelAction((NoticePanel) musicController.expirySlot, false, false);
                        return;
                    }
                    return;
                }
                return;
            }
            case 13: {
                QuickContentController quickContentController = (QuickContentController) this.target;
                // Ends the session only while the counter still equals the token.
                if (quickContentController.isAttached() && this.token == quickContentController.sessionCounter) {
                    quickContentController.sessionActive = false;
                    return;
                }
                return;
            }
            case 14: {
                ResidentWindowPresenter residentWindowPresenter = (ResidentWindowPresenter) this.target;
                long stamp = this.token;
                // The stamp is checked under the lock and geometry is computed outside it. The
                // stamp is checked again before use, since the presenter may have moved on while
                // the lock was released.
                try {
                    synchronized (residentWindowPresenter.lock) {
                        if (!residentWindowPresenter.isCurrent(stamp)) {
                            return;
                        }
                    }
                    // True only when viewAnimator reports true and notchState is -1.
                    boolean unplaced = residentWindowPresenter.viewAnimator.getAsBoolean() && residentWindowPresenter.notchState.notchState == -1;
                    ViewBounds bounds = residentWindowPresenter.notchState.computeNotchGeometry();
                    synchronized (residentWindowPresenter.lock) {
                        if (!residentWindowPresenter.isCurrent(stamp)) {
                            return;
                        }
                        residentWindowPresenter.overrideX = bounds.left;
                        residentWindowPresenter.overrideY = bounds.top;
                        DelayedTask3 safeRunnable = new DelayedTask3(residentWindowPresenter, stamp, bounds, unplaced, 0);
                        residentWindowPresenter.pendingRunnable = safeRunnable;
                        // Handler.post returns false when the message cannot be queued. The
                        // pending runnable is then cleared and the thrown exception is logged and
                        // rethrown by the catch below.
                        if (!residentWindowPresenter.mainHandler.post(safeRunnable)) {
                            residentWindowPresenter.pendingRunnable = null;
                            throw new IllegalStateException("Main geometry application was rejected");
                        }
                        return;
                    }
                } catch (RuntimeException | Error e) {
                    // Acquires the lock once more before reporting the failure.
                    synchronized (residentWindowPresenter.lock) {
                    }
                    Log.e("CookResidentGeometry", "Queued geometry preparation failed", e);
                    throw e;
                }
            }
            case 15: {
                ResidentViewController residentViewController = (ResidentViewController) this.target;
                if (residentViewController.ownsService() && residentViewController.rotating && residentViewController.generation == this.token && residentViewController.idleCondition.getAsBoolean()) {
                    residentViewController.startRotation(true, residentViewController.idleCondition);
                    return;
                }
                return;
            }
            case 16: {
                ScreenLifecycle screenLifecycle = (ScreenLifecycle) this.target;
                // pendingUnlock and wasScreenOn are static, so all instances share them.
                // wasScreenOn is reset after the optional lock screen and before the padlock is
                // hidden.
                if (screenLifecycle.isEnabled() && this.token == screenLifecycle.eventSerial) {
                    try {
                        if (!ScreenLifecycle.pendingUnlock && ScreenLifecycle.wasScreenOn) {
                            screenLifecycle.showLockScreen();
                        }
                        ScreenLifecycle.wasScreenOn = false;
                        screenLifecycle.hidePadlock(false);
                        return;
                    } catch (Exception e) {
                        e.getMessage();
                        screenLifecycle.service.logActionFailure(e);
                        return;
                    }
                } else {
                    return;
                }
            }
            case 17: {
                FlipHost flipHost = (FlipHost) this.target;
                // Cleared before the checks. Failures from apply go to onFailure rather than out
                // of run().
                flipHost.pendingTask = null;
                if (!flipHost.isActive() || this.token != flipHost.token) {
                    return;
                }
                try {
                    flipHost.apply();
                    return;
                } catch (Exception e) {
                    flipHost.onFailure(e);
                    return;
                }
            }
            case 18: {
                FrameScheduler container = (FrameScheduler) this.target;
                // Acts once: pending is cleared first, so a second task with the same token does
                // nothing. The timeout is removed from the handler so it cannot also fire, then
                // idle hide is scheduled.
                if (container.pending && container.token == this.token) {
                    container.pending = false;
                    Runnable pendingCallback = container.timeout;
                    if (pendingCallback != null) {
                        container.handler.removeCallbacks(pendingCallback);
                    }
                    container.timeout = null;
                    IslandOverlayController.scheduleIdleHide();
                    return;
                }
                return;
            }
            case 19: {
                SmallWeatherController smallWeatherController = (SmallWeatherController) this.target;
                // Playback starts only for the current epoch, while the view is attached and has
                // no error, and only when the lock-screen weather preference allows it.
                if (smallWeatherController.isActive() && smallWeatherController.shown && this.token == smallWeatherController.animationEpoch) {
                    LottieAnimationView lottieAnimationView = smallWeatherController.animationView;
                    if (lottieAnimationView.isAttachedToWindow() && smallWeatherController.error == null && CompatHelper.isWeatherVisibleOnLock(smallWeatherController.host.service, smallWeatherController.prefs, "key_weather_in_lock_screen")) {
                        lottieAnimationView.playAnimation();
                        smallWeatherController.animationPaused = true;
                        return;
                    }
                    return;
                }
                return;
            }
            case 20: {
                StandbyClockController standbyClockController = (StandbyClockController) this.target;
                long stamp = this.token;
                // Cleared before the checks, even when they fail.
                standbyClockController.delayedHide = null;
                if (standbyClockController.host.isOwnerActive() && standbyClockController.generation == stamp && standbyClockController.session != null) {
                    if (((NativeWindowOwner) standbyClockController.host.owner).visibilityOwner.expandedSlot(standbyClockController.standbyType).visibility == 0) {
                        CallOverlay callOverlay = standbyClockController.session;
                        if (callOverlay.isShowing()) {
                            // The calendar matching the face is updated (the analog one with
                            // today's date) and the matching clock view is redrawn before
                            // scheduleStandby(false) is called.
                            if (callOverlay.key == ClockFaceType.ANALOG) {
                                ((StandByAnalogCalender) callOverlay.container.findViewById(R.id.calendarStandbyAnalog)).updateDate(LocalDate.now());
                            } else {
                                ((StandByCalender) callOverlay.container.findViewById(R.id.calendarStandbyDigital)).updateDate();
                            }
                            callOverlay.container.findViewById(callOverlay.key == ClockFaceType.ANALOG ? R.id.clockStandbyAnalog : R.id.clockStandbyDigital).invalidate();
                            callOverlay.scheduleStandby(false);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            case 21: {
                TransitionSession transitionSession = (TransitionSession) this.target;
                // Same shape as kind 0: a shown session fades its back view in after the touch and
                // pending-time gates.
                if (transitionSession.showing) {
                    ArtworkMotionController artworkMotionController = transitionSession.host;
                    long stamp = this.token;
                    NativeScene nativeScene = (NativeScene) artworkMotionController.viewRequests;
                    Long defaultTime = 0L;
                    if (stamp - nativeScene.shortcutOwner.lastTouchTime > 1500 && ((Long) ((EnumMap) artworkMotionController.pending).getOrDefault(transitionSession.direction, defaultTime)).longValue() < stamp) {
                        if (transitionSession.backView.getVisibility() != View.VISIBLE) {
                            transitionSession.fadeInBack();
                            return;
                        }
                        return;
                    }
                    return;
                }
                // On the hiding path the task is added to pendingAnimators before it goes to the
                // single executor, so the list holds it from the moment it can run.
                ArtworkMotionController artworkMotionController = transitionSession.host;
                long stamp = this.token;
                NativeScene nativeScene = (NativeScene) artworkMotionController.viewRequests;
                NotchLayoutType2 notchLayoutType2 = transitionSession.direction;
                if (transitionSession.isAttached()) {
                    nativeScene.restricted = false;
                }
                EnumMap enumMap = (EnumMap) artworkMotionController.current;
                Long defaultTime = 0L;
                if (((Long) enumMap.getOrDefault(notchLayoutType2, defaultTime)).longValue() < stamp && transitionSession.contentLayout.getVisibility() == View.VISIBLE) {
                    transitionSession.contentLayout.setVisibility(View.GONE);
                    transitionSession.contentLayout.setAlpha(1.0f);
                }
                ((IslandAnimationController) artworkMotionController.targets).setSceneEnabled(false);
                IslandAnimationController islandAnimationController = (IslandAnimationController) artworkMotionController.targets;
                DispatchingFutureTask dispatchingFutureTask = new DispatchingFutureTask(transitionSession, new IndexedCallable(islandAnimationController, 0), new ProgressListener(transitionSession, true, 4), 3);
                transitionSession.pendingAnimators.add(new CancelAction(dispatchingFutureTask, 3));
                ((NativeScene) artworkMotionController.viewRequests).singleExecutor.execute(dispatchingFutureTask);
                return;
            }
            case 22: {
                NotchTransitionController notchTransitionController = (NotchTransitionController) this.target;
                // Same shape as kind 0, keyed by the flash mode.
                if (notchTransitionController.useMotion) {
                    long stamp = this.token;
                    ArtworkMotionController artworkMotionController = notchTransitionController.context;
                    NativeScene nativeScene = (NativeScene) artworkMotionController.viewRequests;
                    Long defaultTime = 0L;
                    if (stamp - nativeScene.shortcutOwner.lastTouchTime > 1500 && ((Long) ((EnumMap) artworkMotionController.pending).getOrDefault(notchTransitionController.mode, defaultTime)).longValue() < stamp) {
                        if (notchTransitionController.contentView.getVisibility() != View.VISIBLE) {
                            notchTransitionController.fadeIn();
                            return;
                        }
                        return;
                    }
                    return;
                }
                ArtworkMotionController artworkMotionController = notchTransitionController.context;
                long stamp = this.token;
                NativeScene nativeScene = (NativeScene) artworkMotionController.viewRequests;
                FlashType flashType = notchTransitionController.mode;
                if (notchTransitionController.isAttached()) {
                    nativeScene.restricted = false;
                }
                EnumMap enumMap = (EnumMap) artworkMotionController.current;
                Long defaultTime = 0L;
                if (((Long) enumMap.getOrDefault(flashType, defaultTime)).longValue() < stamp && notchTransitionController.notchLayout.getVisibility() == View.VISIBLE) {
                    notchTransitionController.notchLayout.setVisibility(View.GONE);
                    notchTransitionController.notchLayout.setAlpha(1.0f);
                }
                ((IslandAnimationController) artworkMotionController.targets).setSceneEnabled(false);
                IslandAnimationController islandAnimationController = (IslandAnimationController) artworkMotionController.targets;
                notchTransitionController.runAsync(new IndexedCallable(islandAnimationController, 0), new ProgressListener(notchTransitionController, true, 5));
                return;
            }
            case 23: {
                MotionHost motionHost = (MotionHost) this.target;
                TorchController torchController = motionHost.torch;
                // The indicator becomes INVISIBLE, which keeps its layout space. This happens only
                // while this host's view still sits in the expanded container and the token
                // matches.
                if (torchController.isFlashAvailable() && this.token == motionHost.token && motionHost.view.getParent() == torchController.host.views.expandedContainer) {
                    motionHost.indicatorView.setVisibility(View.INVISIBLE);
                    return;
                }
                return;
            }
            default: {
                IslandTransitionSession islandTransitionSession = (IslandTransitionSession) this.target;
                // Same shape as kind 21, keyed by the call layout type. The cancel action is
                // recorded in cancelables before the task is executed.
                if (islandTransitionSession.expanded) {
                    long stamp = this.token;
                    ArtworkMotionController artworkMotionController = islandTransitionSession.host;
                    NativeScene nativeScene = (NativeScene) artworkMotionController.viewRequests;
                    Long defaultTime = 0L;
                    if (stamp - nativeScene.shortcutOwner.lastTouchTime > 1500 && ((Long) ((EnumMap) artworkMotionController.pending).getOrDefault(islandTransitionSession.direction, defaultTime)).longValue() < stamp) {
                        if (islandTransitionSession.contentView.getVisibility() != View.VISIBLE) {
                            islandTransitionSession.fadeIn();
                            return;
                        }
                        return;
                    }
                    return;
                }
                ArtworkMotionController artworkMotionController = islandTransitionSession.host;
                long stamp = this.token;
                NativeScene nativeScene = (NativeScene) artworkMotionController.viewRequests;
                CallLayoutType callLayoutType = islandTransitionSession.direction;
                if (islandTransitionSession.isLayoutBound()) {
                    nativeScene.restricted = false;
                }
                EnumMap enumMap = (EnumMap) artworkMotionController.current;
                Long defaultTime = 0L;
                if (((Long) enumMap.getOrDefault(callLayoutType, defaultTime)).longValue() < stamp && islandTransitionSession.islandLayout.getVisibility() == View.VISIBLE) {
                    islandTransitionSession.islandLayout.setVisibility(View.GONE);
                    islandTransitionSession.islandLayout.setAlpha(1.0f);
                }
                ((IslandAnimationController) artworkMotionController.targets).setSceneEnabled(false);
                IslandAnimationController islandAnimationController = (IslandAnimationController) artworkMotionController.targets;
                DispatchingFutureTask dispatchingFutureTask = new DispatchingFutureTask(islandTransitionSession, new IndexedCallable(islandAnimationController, 0), new ProgressListener(islandTransitionSession, true, 6), 5);
                islandTransitionSession.cancelables.add(new CancelAction(dispatchingFutureTask, 6));
                ((NativeScene) artworkMotionController.viewRequests).singleExecutor.execute(dispatchingFutureTask);
                return;
            }
        }
    }
}
