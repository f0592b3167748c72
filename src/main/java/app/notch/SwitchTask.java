/*
 * Runs one of sixteen deferred actions, picked by kind: values 0 to 14 each have a branch, and
 * every other value, including the 15 that kind 14 posts, falls to the default. target, extra and
 * arg form an untyped payload that each branch casts to the types it expects, so a mismatched
 * construction fails with ClassCastException only when run. Kinds 1, 3, 9, 10 and 12 share a
 * collapse sequence for motion-layout islands, and kind 2 shows a charging popup with a deadline.
 * Kind 14 reads a window's package and hands the map update back to the service's handler as kind
 * 15.
 */
package app.notch;

import androidx.profileinstaller.ProfileInstaller;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;
import com.zentenix.notchscreenview.customviews.CustomNotchChargingView;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;

public final class SwitchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object extra;
    public final int arg;

    public SwitchTask(Object target, int arg, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.extra = extra;
    }

    /**
     * Same fields as the other constructor, with arg and extra in swapped parameter positions;
     * both leave the task in the same state.
     */
    public SwitchTask(Object target, Object extra, int arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                AppColorPanel appColorPanel = (AppColorPanel) this.target;
                if (appColorPanel.isUsable()) {
                    Activity activity = appColorPanel.activity;
                    String label = ((AppIconInfo) this.extra).label;
                    // arg is written as # plus eight uppercase hex digits in Locale.ROOT; for
                    // example 0xFF112233 gives #FF112233, since a negative int formats as its
                    // two's-complement digits. The key ends with the app label, so each label
                    // keeps its own entry, and nothing is written when the panel is not usable.
                    CookLauncherUtils.getTimePreferences(activity).edit()
                        .putString("notch_original_app_color_".concat(label),
                            String.format(Locale.ROOT, "#%08X", Integer.valueOf(this.arg)))
                        .apply();
                }
                return;
            }
            case 1: {
                ResidentInputHandler inputHandler = (ResidentInputHandler) this.target;
                // Collapse sequence, repeated with other controller types in kinds 9, 10 and 12:
                // reset the motion layout to its start, maybe start a renderer, run an
                // IndexedCallable in the background, fade out over 20 ms, re-enable the scene,
                // lift the restriction and finally report the detached view.
                BluetoothMotionController controller = (BluetoothMotionController) inputHandler.target;
                controller.motionLayout.setTransition(R.id.start, R.id.end);
                ArtworkMotionController host = controller.host;
                ((NativeScene) host.viewRequests).shortcutOwner.getClass();
                // Progress 0 after setTransition puts the layout at the start state of that
                // transition.
                controller.motionLayout.setProgress(0.0f);
                IslandAnimationController animations = (IslandAnimationController) host.targets;
                RelativeLayout musicLayout = animations.getMusicLayout();
                NativeScene scene = (NativeScene) host.viewRequests;
                if (musicLayout != null && animations.getMusicLayout().getVisibility() == View.VISIBLE) {
                    scene.shortcutOwner.getClass();
                }
                scene.shortcutOwner.getClass();
                if (animations.getFlashlightCount() == 0) {
                    SessionOptions options = new SessionOptions(4);
                    ActionState renderer = animations.createRenderer(new TaskCompletionCallback(controller, 1, options));
                    // The renderer is kept in pending only while the controller is current;
                    // otherwise it is cancelled at once, so nothing outlives a superseded
                    // controller.
                    if (controller.isCurrent()) {
                        controller.pending.add(renderer);
                    }
                    else {
                        renderer.cancel();
                    }
                }
                IslandAnimationController callableTarget = (IslandAnimationController) host.targets;
                // Fails fast with NullPointerException before an IndexedCallable is built on a
                // null target.
                Objects.requireNonNull(callableTarget);
                controller.runAsync(new IndexedCallable(callableTarget, 0), new ProgressListener(controller, false, 0));
                controller.fadeOut(20L);
                animations.setSceneEnabled(true);
                scene.restricted = false;
                MotionLayout motionLayout = (MotionLayout) this.extra;
                // arg is the position passed on with the motion layout, after all state above is
                // reset.
                ViewStateTracker.onViewDetached(this.arg, motionLayout, inputHandler);
                return;
            }
            case 2: {
                ChargingNotchController controller = (ChargingNotchController) this.target;
                BillingPrefs settings = controller.settings;
                // arg is a battery level that is range-checked only when the small popup is
                // enabled. With the popup disabled, even 150 reaches fail(null) and the state
                // becomes disabled; with it enabled, 150 or -1 throws IllegalArgumentException.
                boolean popupEnabled = settings.isSmallPopupEnabled();
                GuardedTask guardedTask = (GuardedTask) this.extra;
                if (popupEnabled) {
                    int level = this.arg;
                    if (level < 0 || level > 100) {
                        throw new IllegalArgumentException("Actual BatteryManager capacity is unavailable");
                    }
                    NativeScene scene = controller.host;
                    // Three gates follow: mode allowed, island enabled, and notch allowed for the
                    // current app. Failing any of them skips to the IllegalStateException after
                    // the nested ifs.
                    if (scene.config.isModeAllowed(false)) {
                        NotchSettings prefs = scene.prefs;
                        if (prefs.isIslandEnabled()) {
                            NativeWindowOwner config = scene.config;
                            if (config.isNotchAllowedForApp()) {
                                // The stored model number, defaulting to 2, is passed through
                                // normalizeModelId before use.
                                int modelId = ChargingAnimations.normalizeModelId(settings.prefs.getInt("key_charging_connect_popup_notch_number", 2));
                                Integer capacity = level;
                                CustomNotchChargingView chargingView = controller.chargingView;
                                chargingView.setModel(modelId, capacity);
                                NotchInfo snapshot = config.configuration;
                                boolean folded = snapshot.isFolded;
                                boolean wide = snapshot.isWide;
                                FlexibleRelativeLayout root = controller.root;
                                root.updateFoldState(folded, wide, root.getViewRatio(), prefs.getNotchStyle());
                                NotchLayoutType eventType = NotchLayoutType.CHARGING_ANIMATION;
                                scene.state.setSmallVisibility(eventType, 0);
                                scene.restoreNotifications(false);
                                // With no restriction and the lock-gate feature inactive, the
                                // transition shows the root. Otherwise the root is forced fully
                                // visible and the small scroller moves to page 1, or to page 3
                                // when notifOwner is active.
                                if (!scene.restricted && !scene.lockGate.isFeatureActive(false)) {
                                    NotchResizer transition = scene.transition;
                                    transition.showTarget(scene.service, 2, controller.root, false, null);
                                }
                                else {
                                    root.setAlpha(1.0f);
                                    root.setVisibility(View.VISIBLE);
                                    scene.views.smallScroller.applyPageChange(!scene.notifOwner.isActive() ? 1 : 3, root, null, false);
                                }
                                chargingView.start();
                                controller.state = "native-pending";
                                boolean animating = controller.animating;
                                Handler handler = controller.handler;
                                // The refresh loop is started only when not already animating;
                                // removeCallbacks before post means this path never queues a
                                // second copy of refreshTask.
                                if (!animating) {
                                    controller.animating = true;
                                    handler.removeCallbacks(controller.refreshTask);
                                    handler.post(controller.refreshTask);
                                }
                                // The timeout runnable is stored on guardedTask before it is
                                // posted to fire after 8000 ms. postDelayed returns false when the
                                // handler's looper is exiting, and that is turned into an
                                // IllegalStateException.
                                if (!handler.postDelayed(guardedTask.timeoutRunnable = new DeferredAction2(controller, 9, guardedTask), 8000L)) {
                                    throw new IllegalStateException("Charging native-show deadline rejected");
                                }
                                CallbackDispatcher resultCallback = new CallbackDispatcher(guardedTask, 3);
                                // The counter is bumped before the lifecycle is created, and the
                                // new value is passed to ResultDispatcher along with the callback.
                                long attempt = guardedTask.attemptCount + 1L;
                                guardedTask.attemptCount = attempt;
                                ScopedContinuation scopedContinuation = scene.newWeatherLifecycle(new ResultDispatcher(guardedTask, attempt, resultCallback, 0));
                                // Only the newest attempt may store its continuation
                                if (guardedTask.isCurrent() && attempt == guardedTask.attemptCount) {
                                    guardedTask.delegate = scopedContinuation;
                                }
                                return;
                            }
                        }
                    }
                    throw new IllegalStateException("Original charging native orientation/master/foreground gate denied");
                }
                controller.state = "disabled";
                // A disabled popup ends the task with fail(null) rather than an exception.
                guardedTask.fail(null);
                return;
            }
            case 3: {
                IslandMotionListener listener = (IslandMotionListener) this.target;
                IslandPresentation presenter = listener.island;
                // A live source only fades the island in for level 1, music or weather and then
                // reports expanded to the continuation; fadeIn can run more than once when several
                // of those hold.
                boolean live = presenter.liveSource;
                Defaults weather = Defaults.WEATHER;
                Defaults music = Defaults.MUSIC;
                CornerRadiusController controls = presenter.host;
                if (live) {
                    if (((Defaults) controls.slider).level == 1) {
                        presenter.fadeIn();
                    }
                    Defaults current = (Defaults) controls.slider;
                    if (current == music) {
                        presenter.fadeIn();
                    }
                    if (current == weather) {
                        presenter.fadeIn();
                    }
                    ((PolicyContinuation) controls.imgFixed).onError("expanded");
                } else {
                    Defaults current = (Defaults) controls.slider;
                    MotionLayout motionLayout = (MotionLayout) this.extra;
                    int position = this.arg;
                    // Music with a non-negative notchState, or any deferrable presenter, hands off
                    // and returns early, skipping the reportFailure(null) at the end of this case.
                    if (current == music && ((NativeWindowOwner) controls.host).notchState >= 0) {
                        presenter.presentMusic(listener, motionLayout, position, false);
                        return;
                    }
                    if (presenter.isDeferrable()) {
                        presenter.presentFace(listener, motionLayout, position, false);
                        return;
                    }
                    ((MotionLayout) controls.dismissTask).setTransition(R.id.start, R.id.end);
                    NativeScene scene = (NativeScene) controls.btnPlus;
                    scene.shortcutOwner.getClass();
                    ((MotionLayout) controls.dismissTask).setProgress(0.0f);
                    IslandAnimationController animations = (IslandAnimationController) controls.notchFixedBtn;
                    if (animations.getMusicLayout() != null && animations.getMusicLayout().getVisibility() == View.VISIBLE) {
                        scene.shortcutOwner.getClass();
                    }
                    scene.shortcutOwner.getClass();
                    int flashlightCount = animations.getFlashlightCount();
                    ArrayList pendingCancels = presenter.pendingCancels;
                    if (flashlightCount == 0) {
                        SessionOptions options = new SessionOptions(4);
                        ActionState renderer = animations.createRenderer(new TaskCompletionCallback(presenter, 6, options));
                        if (presenter.isActive()) {
                            pendingCancels.add(renderer);
                        }
                        else {
                            renderer.cancel();
                        }
                    }
                    Defaults download = Defaults.DOWNLOAD;
                    PolicyContinuation continuation = (PolicyContinuation) controls.imgFixed;
                    // Slider state is captured once here and decides the download, weather and
                    // music steps and the status string below.
                    Defaults state = (Defaults) controls.slider;
                    if (state == download) {
                        View view = presenter.downloadOffsetX;
                        // The download view is restored only when it is visible and
                        // downloadOffsetY is 0. Any running animation is cancelled and alpha and
                        // visibility are forced; on API level S or later, a 10-to-0 value
                        // animation also runs for 500 ms.
                        if (view != null && (presenter.downloadOffsetY == 0 && view.getVisibility() == View.VISIBLE)) {
                            DownloadIslandController downloadController = (DownloadIslandController) continuation;
                            View offsetView = presenter.downloadOffsetX;
                            downloadController.getClass();
                            CancelableAction action = new CancelableAction(offsetView);
                            offsetView.animate().withEndAction(null).cancel();
                            offsetView.setAlpha(1.0f);
                            offsetView.setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                ValueAnimator animator = ValueAnimator.ofFloat(10.0f, 0.0f);
                                action.owner = animator;
                                animator.setDuration(500L);
                                ((ValueAnimator) action.owner).addUpdateListener(new AnimationUpdater(action, 1, offsetView));
                                ((ValueAnimator) action.owner).start();
                            }
                            // Tracked only while the presenter is active; otherwise cancelled at
                            // once.
                            if (presenter.isActive()) {
                                pendingCancels.add(action);
                            }
                            else {
                                action.cancel();
                            }
                        }
                    }
                    // runAfterSync(false, null) and the 20 ms fade run for every collapse that
                    // reaches this point, whatever the slider state.
                    presenter.runAfterSync(false, null);
                    presenter.fadeOut(20L);
                    if (!presenter.liveSource && presenter.activeView() != null) {
                        String key = ((Defaults) controls.slider).label;
                        SharedStateHolder dismissAction = SiriSettings.sharedState;
                        // The shared action runs only when a consumed rect exists and its source
                        // equals the current slider label, so a collapse for one source never
                        // triggers another source's action.
                        if (SiriSettings.consumedRect != null && key.equals(SiriSettings.consumedSource) && dismissAction != null) {
                            dismissAction.run();
                        }
                    }
                    animations.setSceneEnabled(true);
                    if (state == weather) {
                        ((ExpandedWeatherOwner) continuation).refreshSmallLottie();
                    }
                    if (state == music) {
                        MusicScene musicScene = (MusicScene) continuation;
                        musicScene.suppressLottie = false;
                        musicScene.scene.musicSession.stopPlayback();
                    }
                    scene.restricted = false;
                    // Weather reports collapsed-awaiting-gone until goneHandled is set; every
                    // other case reports collapsed.
                    continuation.onError(state == weather && !presenter.goneHandled ? "collapsed-awaiting-gone" : "collapsed");
                    animations.unbindMotionLayout((MotionLayout) controls.dismissTask, presenter);
                    ((MotionLayout) controls.dismissTask).setTransitionListener(null);
                    ViewStateTracker.onViewDetached(position, motionLayout, listener);
                }
                presenter.reportFailure(null);
                return;
            }
            case 4: {
                float max = this.arg;
                LiquidSliderView slider = (LiquidSliderView) this.target;
                // Steps the slider up by one, capped at arg. The listener gets the value read back
                // and rounded, so 3.2 becomes 4.2 and reports 4, while 9.6 with arg 10 is capped
                // to 10 and reports 10.
                slider.setValue(Math.min(max, slider.getValue() + 1.0f));
                int rounded = Math.round(slider.getValue());
                SettingChangeListener changeListener = (SettingChangeListener) this.extra;
                changeListener.onValueChanged(rounded);
                return;
            }
            case 5: {
                ScopedResources resources = (ScopedResources) this.target;
                resources.getClass();
                HandlerTask handlerTask = new HandlerTask(resources);
                ((HashSet) resources.extra).add(handlerTask);
                handlerTask.loadCurrentOrEmpty(new ColorLookupTask(resources, handlerTask, (ArrayList) this.extra, this.arg, 0));
                return;
            }
            case 6: {
                // The timestamp is taken when the task runs, not when it was posted;
                // elapsedRealtime counts from boot and does not jump when the wall clock is
                // changed.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                BillingPrefs billingPrefs = (BillingPrefs) this.target;
                ProductInfo product = (ProductInfo) this.extra;
                billingPrefs.markShown(this.arg, product, elapsedRealtime);
                return;
            }
            case 7: {
                QuickContactPicker picker = (QuickContactPicker) this.target;
                int generation = picker.loadGeneration;
                // Only the load whose generation still matches applies its result; a task carrying
                // 3 after loadGeneration moved to 4 does nothing.
                if (this.arg == generation) {
                    picker.applyContacts(picker.contactsLoader.getFavoriteContacts(), (HashMap) this.extra);
                }
                return;
            }
            case 8: {
                NotchResizer resizer = (NotchResizer) this.target;
                // Nothing happens once the resizer is closed or a configuration change is flagged,
                // and resizePending stays set in that case.
                if (resizer.closed || resizer.state.configChanged) {
                    return;
                }
                resizer.resizePending = false;
                // arg 4 selects the circle branch, where orientation values become -1 and both
                // sides use computeCircleSize. Any other arg uses 0, the saved notch width and
                // computeDensityHeight, and resets pending feature state.
                boolean cameraMode = this.arg == 4;
                boolean wide = resizer.isWideOrientation();
                int width = resizer.getSavedNotchWidth();
                NativeWindowOwner state = resizer.state;
                state.setOrientationState(cameraMode ? -1 : 0);
                state.setOrientation(cameraMode ? -1 : 0);
                if (cameraMode) {
                    width = state.computeCircleSize();
                }
                else {
                    state.featureController.pendingState.reset();
                }
                int height;
                if (cameraMode) {
                    height = state.computeCircleSize();
                }
                else {
                    height = state.computeDensityHeight();
                }
                NotchViews notchViews = resizer.viewTree;
                ViewGroup.LayoutParams layoutParams = notchViews.emptyIcon.getLayoutParams();
                // Sides are swapped when not wide: width 200 and height 30 give layout params of
                // 200 by 30 when wide and 30 by 200 otherwise.
                layoutParams.width = wide ? width : height;
                layoutParams.height = wide ? height : width;
                notchViews.emptyIcon.setLayoutParams(layoutParams);
                // applyLayoutSize gets the Context from extra and receives height before width.
                resizer.applyLayoutSize((Context) this.extra, wide, height, width);
                if (!cameraMode) {
                    state.postPendingUpdate();
                }
                // The preference is read on every run, but applyConfiguration runs only when it is
                // true in the circle branch; updateNotchPosition runs last in both branches.
                if (state.featureController.getPrefBoolean("hide_the_small_notch_on_camera", false) && cameraMode) {
                    state.applyConfiguration(state.service, false);
                }
                state.updateNotchPosition();
                return;
            }
            case 9: {
                NotifController notifController = (NotifController) this.target;
                TransitionSession session = (TransitionSession) notifController.target;
                session.motionLayout.setTransition(R.id.start, R.id.end);
                ArtworkMotionController host = session.host;
                ((NativeScene) host.viewRequests).shortcutOwner.getClass();
                session.motionLayout.setProgress(0.0f);
                IslandAnimationController animations = (IslandAnimationController) host.targets;
                RelativeLayout musicLayout = animations.getMusicLayout();
                NativeScene scene = (NativeScene) host.viewRequests;
                if (musicLayout != null && animations.getMusicLayout().getVisibility() == View.VISIBLE) {
                    scene.shortcutOwner.getClass();
                }
                scene.shortcutOwner.getClass();
                int flashlightCount = animations.getFlashlightCount();
                ArrayList pendingAnimators = session.pendingAnimators;
                if (flashlightCount == 0) {
                    SessionOptions options = new SessionOptions(4);
                    ActionState renderer = animations.createRenderer(new CallbackDispatcher2(session, 1, options));
                    if (session.isCurrent()) {
                        pendingAnimators.add(renderer);
                    }
                    else {
                        renderer.cancel();
                    }
                }
                IslandAnimationController callableTarget = (IslandAnimationController) host.targets;
                Objects.requireNonNull(callableTarget);
                IndexedCallable indexedCallable = new IndexedCallable(callableTarget, 0);
                ProgressListener progressListener = new ProgressListener(session, false, 4);
                DispatchingFutureTask dispatchingFutureTask = new DispatchingFutureTask(session, indexedCallable, progressListener, 3);
                // The background task is wrapped in a CancelAction and added to pendingAnimators
                // before it is submitted, so it is listed before it can start.
                pendingAnimators.add(new CancelAction(dispatchingFutureTask, 3));
                ((NativeScene) host.viewRequests).singleExecutor.execute(dispatchingFutureTask);
                session.fadeOutContent(20L);
                animations.setSceneEnabled(true);
                scene.restricted = false;
                MotionLayout motionLayout = (MotionLayout) this.extra;
                ViewStateTracker.onViewDetached(this.arg, motionLayout, notifController);
                return;
            }
            case 10: {
                ResidentInputHandler inputHandler = (ResidentInputHandler) this.target;
                NotchTransitionController controller = (NotchTransitionController) inputHandler.target;
                controller.motionLayout.setTransition(R.id.start, R.id.end);
                ArtworkMotionController host = controller.context;
                ((NativeScene) host.viewRequests).shortcutOwner.getClass();
                controller.motionLayout.setProgress(0.0f);
                IslandAnimationController animations = (IslandAnimationController) host.targets;
                RelativeLayout musicLayout = animations.getMusicLayout();
                NativeScene scene = (NativeScene) host.viewRequests;
                if (musicLayout != null && animations.getMusicLayout().getVisibility() == View.VISIBLE) {
                    scene.shortcutOwner.getClass();
                }
                // Unlike kinds 1, 9 and 12, the shortcut check and renderer are skipped while the
                // TorchController suppresses animation; the rest of the collapse still runs.
                if (!((TorchController) host.callbacks).suppressAnimation) {
                    scene.shortcutOwner.getClass();
                    if (animations.getFlashlightCount() == 0) {
                        SessionOptions options = new SessionOptions(4);
                        ActionState renderer = animations.createRenderer(new CallbackDispatcher2(controller, 3, options));
                        if (controller.isCurrent()) {
                            controller.pendingCallbacks.add(renderer);
                        }
                        else {
                            renderer.cancel();
                        }
                    }
                }
                IslandAnimationController callableTarget = (IslandAnimationController) host.targets;
                Objects.requireNonNull(callableTarget);
                controller.runAsync(new IndexedCallable(callableTarget, 0), new ProgressListener(controller, false, 5));
                controller.fadeOut(20L);
                animations.setSceneEnabled(true);
                scene.restricted = false;
                MotionLayout motionLayout = (MotionLayout) this.extra;
                ViewStateTracker.onViewDetached(this.arg, motionLayout, inputHandler);
                return;
            }
            case 11: {
                SideWindowManager manager = (SideWindowManager) this.target;
                manager.getClass();
                SideWindow iconView = (SideWindow) this.extra;
                // clipped is cleared on every run, even when the view is otherwise left alone.
                iconView.clipped = false;
                // The view is torn down only while the manager is open and the view is visible
                // with no content. It is hidden and its side relaid out only if arg names an
                // attached side, and an arg outside sideAttached throws
                // ArrayIndexOutOfBoundsException.
                if (!manager.closed && !iconView.hasContent && iconView.getVisibility() == View.VISIBLE) {
                    iconView.cancelAll();
                    iconView.islandLayout = null;
                    boolean[] sideAttached = manager.sideAttached;
                    int side = this.arg;
                    if (sideAttached[side]) {
                        iconView.setVisibility(View.GONE);
                        manager.relayoutSide(side);
                    }
                }
                return;
            }
            case 12: {
                HostBridge hostBridge = (HostBridge) this.target;
                IslandTransitionSession session = (IslandTransitionSession) hostBridge.target;
                session.motionLayout.setTransition(R.id.start, R.id.end);
                ArtworkMotionController host = session.host;
                ((NativeScene) host.viewRequests).shortcutOwner.getClass();
                session.motionLayout.setProgress(0.0f);
                IslandAnimationController animations = (IslandAnimationController) host.targets;
                RelativeLayout musicLayout = animations.getMusicLayout();
                NativeScene scene = (NativeScene) host.viewRequests;
                if (musicLayout != null && animations.getMusicLayout().getVisibility() == View.VISIBLE) {
                    scene.shortcutOwner.getClass();
                }
                scene.shortcutOwner.getClass();
                int flashlightCount = animations.getFlashlightCount();
                ArrayList cancelables = session.cancelables;
                if (flashlightCount == 0) {
                    SessionOptions options = new SessionOptions(4);
                    ActionState renderer = animations.createRenderer(new CallbackDispatcher2(session, 7, options));
                    // Same as kind 9, using cancelables and isSessionCurrent.
                    if (session.isSessionCurrent()) {
                        cancelables.add(renderer);
                    }
                    else {
                        renderer.cancel();
                    }
                }
                IslandAnimationController callableTarget = (IslandAnimationController) host.targets;
                Objects.requireNonNull(callableTarget);
                IndexedCallable indexedCallable = new IndexedCallable(callableTarget, 0);
                ProgressListener progressListener = new ProgressListener(session, false, 6);
                DispatchingFutureTask dispatchingFutureTask = new DispatchingFutureTask(session, indexedCallable, progressListener, 5);
                cancelables.add(new CancelAction(dispatchingFutureTask, 6));
                ((NativeScene) host.viewRequests).singleExecutor.execute(dispatchingFutureTask);
                session.fadeOut(20L);
                animations.setSceneEnabled(true);
                scene.restricted = false;
                MotionLayout motionLayout = (MotionLayout) this.extra;
                ViewStateTracker.onViewDetached(this.arg, motionLayout, hostBridge);
                return;
            }
            case 13: {
                NotchDrawer notchDrawer = (NotchDrawer) this.target;
                ProfileInstaller.DiagnosticsCallback resultTarget = (ProfileInstaller.DiagnosticsCallback) notchDrawer.view;
                // arg and extra are handed on as the result code and data; extra must be
                // Serializable or the cast throws.
                resultTarget.onResultReceived(this.arg, (Serializable) this.extra);
                return;
            }
            case 14: {
                AccessibilityWindowInfo window = (AccessibilityWindowInfo) this.extra;
                MyAccesibilityService service = (MyAccesibilityService) this.target;
                String packageName = null;
                // Any RuntimeException from getRoot or getPackageName is swallowed and leaves
                // packageName null, as does a missing root or package name.
                try {
                    AccessibilityNodeInfo root = window.getRoot();
                    if (root != null && root.getPackageName() != null) {
                        packageName = root.getPackageName().toString();
                    }
                }
                catch (RuntimeException ignored) {}
                // The result is posted back as kind 15 with the same window id, so the map update
                // runs on the service handler's thread.
                service.handler.post(new SwitchTask(service, this.arg, packageName, 15));
                return;
            }
            default: {
                MyAccesibilityService service = (MyAccesibilityService) this.target;
                int lastWindowId = service.lastWindowId;
                int windowId = this.arg;
                // A matching last window id is reset to -1 before recording.
                if (lastWindowId == windowId) {
                    service.lastWindowId = -1;
                }
                ResidentInputHandler windowPackages = service.windowPackages;
                if (windowId >= 0) {
                    HashMap packages = (LruMap) windowPackages.target;
                    // The first package recorded for a window id is kept, later runs do not
                    // overwrite it, and null is stored as an empty string. Negative ids record
                    // nothing.
                    if (!packages.containsKey(windowId)) {
                        Integer key = windowId;
                        String packageName = (String) this.extra;
                        packages.put(key, packageName == null ? "" : packageName);
                    }
                }
                else {
                    windowPackages.getClass();
                }
                // A refresh is scheduled on every run, whatever was recorded.
                service.scheduleRefresh();
                return;
            }
        }
    }
}
