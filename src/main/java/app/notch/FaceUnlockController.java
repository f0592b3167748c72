/*
 * Runs a face-unlock episode in the notch on the main thread. The constructor binds the controller
 * as its CameraMonitor's only episode. runEpisodeCheck then samples on the main-looper handler
 * until deadline: it waits while the device is locked, and it either inflates the face-unlock
 * overlay or issues a timed settings request whose state it keeps polling. inflateOverlay builds
 * the page views once and submits an appearance request. tryStart lays out the icon and starts the
 * Lottie animation, directly or through a new page, and startAnimation plays it with a 3-second
 * safety exit. episodeToken and cancelCount are raised on each new or ended episode and on each
 * cancelled check, and the current values are passed to every callback created. close and
 * handleFailure tear everything down.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.telrevia.cook.R;

import java.util.Objects;

public final class FaceUnlockController implements AutoCloseable, PolicyContinuation {
    /**
     * Features whose expanded slot being visible stops face unlock; both runEpisodeCheck and
     * tryStart scan this list.
     */
    public static final LayoutType[] CONFLICTING_FEATURES = new LayoutType[] {
            LayoutType.MUSIC,
            LayoutType.FIND_DIRECTION,
            LayoutType.ALARM,
            LayoutType.TIMER,
            LayoutType.STOPWATCH,
            LayoutType.FLASH,
            LayoutType.SCREEN_RECORDING,
            LayoutType.VOICE_RECORDING,
            LayoutType.WEATHER,
            LayoutType.QUICK,
            LayoutType.ANALOG_STANDBY,
            LayoutType.DIGITAL_STANDBY,
            LayoutType.CRICKET_SCORE,
            LayoutType.FOOTBALL_SCORE,
            LayoutType.ASK_AI,
            LayoutType.NOTIFICATION,
            LayoutType.SINGLE_NOTIFICATION,
            LayoutType.INCOMING_SYSTEM_CALL,
            LayoutType.INCOMING_OTHER_CALL,
            LayoutType.ONGOING_SYSTEM_CALL,
            LayoutType.ONGOING_OTHER_CALL,
            LayoutType.DOWNLOAD_UPLOAD
    };
    /** How long one episode samples the unlock state before giving up. */
    public static final long SAMPLE_WINDOW_MS = 5000L;
    public final IslandContext host;
    public final CameraMonitor owner;
    public final CornerRadiusController episodeRunner;
    /**
     * All posts go to the main looper, which matches requireMainThread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Sampling tick posted by scheduleSample; runEpisodeCheck removes it first so at most one tick
     * stays queued.
     */
    public final TimeoutRunnable sampleRunnable = new TimeoutRunnable(this, 0);
    public final TimeoutRunnable timeoutRunnable = new TimeoutRunnable(this, 3);
    public RelativeLayout notchView;
    public RelativeLayout faceContainer;
    public MotionLayout motionLayout;
    public LottieAnimationView lottieView;
    public ImageView faceIcon;
    public LinearLayout lottieWrapper;
    public NotchOverlayController overlayController;
    public DispatchTask3 safetyExit;
    public IslandPresentation activeEpisode;
    public FaceAppearanceRequest pendingCheck;
    /**
     * Raised on every episode start and end. Callbacks receive the value current when they are
     * made.
     */
    public long episodeToken;
    /**
     * Raised by every cancelCheck; timed-request callbacks carry the value current when the
     * request was made.
     */
    public long cancelCount;
    public long startedAt;
    public long animStartedAt;
    public long deadline;
    public int phase;
    public FaceAnimListener animListener;
    public boolean notchPlaced;
    public boolean starting;
    public boolean animating;
    public TimedRequest pendingTimer;
    public boolean sampling;
    public boolean bigAnimation;
    /**
     * Set false only while an animation has played. This tells resetAnimation(true) whether the
     * Lottie view needs rewinding.
     */
    public boolean notchHidden = true;
    public boolean closed;

    public FaceUnlockController(IslandContext island, CameraMonitor owner) {
        // Main-thread check first. The runner is built, then the owner must be open and unbound,
        // or construction fails.
        requireMainThread();
        this.host = Objects.requireNonNull(island);
        this.owner = owner;
        this.episodeRunner = new CornerRadiusController(
                island.config,
                (NativeScene) island,
                island.session.getAnimationController(),
                this.handler,
                Defaults.FACE,
                this);
        CameraMonitor.checkAttached();
        if (owner.closed || owner.episode != null) {
            throw new IllegalStateException("Camera episode owner already bound or closed");
        }
        owner.episode = this;
    }

    public static void requireMainThread() {
        // Compares loopers, so any thread without the main looper fails, including threads with no
        // looper at all.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Face owner requires Main");
        }
    }

    public void runEpisodeCheck() {
        IslandContext island = host;
        // Drops a queued tick so that calling this directly does not leave a second sample
        // pending.
        handler.removeCallbacks(sampleRunnable);
        if (!isActive() || !sampling) {
            return;
        }
        try {
            // Past the deadline the whole check is cancelled, whatever the unlock state.
            if (System.currentTimeMillis() >= deadline) {
                cancelCheck();
                return;
            }
            // Still locked: try again on the next tick.
            if (island.isDeviceLocked()) {
                scheduleSample();
                return;
            }
            if (!host.getPrefBoolean("key_face_unlock_in_notch", true)) {
                cancelCheck();
                return;
            }
            if (SettingsHelper.checkCached(host.service, -1)) {
                ScreenLifecycle policy = island.screenLifecycle;
                // getClass() throws NullPointerException when policy is null, before the static
                // assertion runs.
                policy.getClass();
                ScreenLifecycle.assertMainThread();
                // The overlay is shown only with the screen off on a secure device and when no
                // conflicting feature's slot is visible, because 0 is View.VISIBLE. Every other
                // outcome of this branch cancels.
                if (!ScreenLifecycle.screenOn && island.isDeviceSecure()) {
                    boolean blocked = false;
                    for (LayoutType feature : CONFLICTING_FEATURES) {
                        if (host.state.expandedSlot(feature).visibility == 0) {
                            blocked = true;
                            break;
                        }
                    }
                    if (!blocked) {
                        // cancelCheck clears pendingUnlock, so the flag has to be set after it,
                        // not before.
                        cancelCheck();
                        ScreenLifecycle.pendingUnlock = true;
                        inflateOverlay();
                        return;
                    }
                }
                cancelCheck();
                return;
            }
            if (pendingTimer == null) {
                // Both callbacks carry the cancel count as it stands now, and every later
                // cancelCheck raises it.
                long cancelAt = cancelCount;
                long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0L) {
                    cancelCheck();
                } else {
                    pendingTimer = SettingsHelper.request(
                            host.service,
                            new TimeoutCallback(this, cancelAt, 0),
                            new TimeoutCallback(this, cancelAt, 1),
                            Math.min(5000L, remaining)
                    );
                }
            }
            if (sampling && pendingTimer != null) {
                // A queued or running request keeps the sampling going; any other state ends the
                // check.
                TaskState state = pendingTimer.checkState();
                if (state == TaskState.QUEUED || state == TaskState.RUNNING) {
                    scheduleSample();
                } else {
                    cancelCheck();
                }
            }
        } catch (Exception error) {
            // Any failure during a check closes the whole controller through handleFailure.
            handleFailure(error);
        }
    }

    public void scheduleSample() {
        // Ticks come every 100 ms or sooner near the end, for example 40 ms left posts at 40 ms,
        // so the next check falls at or after deadline and cancels.
        long remaining = deadline - System.currentTimeMillis();
        if (remaining <= 0L) {
            cancelCheck();
        } else if (!handler.postDelayed(sampleRunnable, Math.min(100L, remaining))) {
            throw new IllegalStateException("Face camera episode sample rejected");
        }
    }

    public void resetAnimation(boolean reset) {
        // Both modes drop the pending safety exit and clear animating.
        DispatchTask3 safety = this.safetyExit;
        if (safety != null) {
            handler.removeCallbacks(safety);
        }
        this.safetyExit = null;
        // A full reset rewinds the Lottie view to frame 0 and drops every listener, but only after
        // an animation made the notch visible. Failures here are logged, not thrown.
        if (reset) {
            if (!this.notchHidden) {
                try {
                    LottieAnimationView lottie = this.lottieView;
                    if (lottie != null) {
                        lottie.cancelAnimation();
                        this.lottieView.removeAllAnimatorListeners();
                        this.lottieView.clearAnimation();
                        this.lottieView.setProgress(0.0f);
                    }
                    this.notchHidden = true;
                } catch (Exception error) {
                    host.logActionFailure(error);
                }
            }
            this.animListener = null;
        } else {
            // A light reset detaches only this controller's listener and stops playback without
            // rewinding.
            LottieAnimationView lottie = this.lottieView;
            if (lottie != null) {
                FaceAnimListener listener = this.animListener;
                if (listener != null) {
                    lottie.removeAnimatorListener(listener);
                }
                this.animListener = null;
                this.lottieView.cancelAnimation();
                this.lottieView.clearAnimation();
            }
        }
        this.animating = false;
    }

    @Override
    public boolean onChargingResult(IslandPresentation island) {
        // True only for the presentation of the current episode; one replaced or ended no longer
        // matches.
        return this.activeEpisode == island;
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public long getTimeout() {
        return this.episodeToken;
    }

    @Override
    public long getDuration() {
        return this.startedAt;
    }

    @Override
    public long getStartTime() {
        return this.animStartedAt;
    }

    @Override
    public void onSourceOpening() {
        // Ignored while an episode is starting or an animation already runs. With the setting off,
        // or the cached settings check failing, the page is forced shut instead.
        if (isActive() && !this.starting && !this.animating) {
            try {
                IslandContext island = this.host;
                boolean enabled = island.getPrefBoolean("key_face_unlock_in_notch", true);
                if (!(enabled && SettingsHelper.checkCached(island.service, -1))) {
                    finish(true);
                    return;
                }
                startAnimation();
            } catch (Exception error) {
                handleFailure(error);
            }
        }
    }

    @Override
    public void onReturn() {
        if (isActive()) {
            this.host.setNotifIconVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isActive() {
        return !this.closed && this.host.isActiveService(this.host.service);
    }

    @Override
    public void close() {
        // closed is set before any teardown, so a repeat call, or one reached again through
        // handleFailure, returns at once.
        requireMainThread();
        if (this.closed) {
            return;
        }
        this.closed = true;
        Exception failure = null;
        // Each teardown step runs in its own try so that later steps still run after a failure.
        // The first exception is rethrown at the end and later ones are attached as suppressed.
        try {
            CameraMonitor monitor = this.owner;
            monitor.getClass();
            CameraMonitor.checkAttached();
            if (monitor.episode == this) {
                monitor.episode = null;
            }
        } catch (Exception error) {
            failure = error;
        }
        try {
            cancelCheck();
        } catch (Exception error) {
            if (failure == null) {
                failure = error;
            } else {
                failure.addSuppressed(error);
            }
        }
        try {
            endEpisode(false);
        } catch (Exception error) {
            if (failure == null) {
                failure = error;
            } else {
                failure.addSuppressed(error);
            }
        }
        // Removes every pending post on this handler, sample ticks and the safety exit included.
        this.handler.removeCallbacksAndMessages(null);
        this.phase = 0;
        try {
            if (this.overlayController != null) {
                this.overlayController.close();
            }
        } catch (Exception error) {
            if (failure == null) {
                failure = error;
            } else {
                failure.addSuppressed(error);
            }
        }
        try {
            this.episodeRunner.close();
        } catch (Exception error) {
            if (failure == null) {
                failure = error;
            } else {
                failure.addSuppressed(error);
            }
        }
        try {
            if (this.notchView != null) {
                this.notchView.setVisibility(View.GONE);
                this.host.state.setExpandedVisibility(LayoutType.FACE_UNLOCK, View.GONE);
                this.host.state.bindExpandedView(LayoutType.FACE_UNLOCK, null);
            }
        } catch (Exception error) {
            if (failure == null) {
                failure = error;
            } else {
                failure.addSuppressed(error);
            }
        }
        try {
            if (this.notchView != null) {
                this.host.views.expandedContainer.removeView(this.notchView);
            }
        } catch (Exception error) {
            if (failure == null) {
                failure = error;
            } else {
                failure.addSuppressed(error);
            }
        }
        // View references are dropped only after the page has been hidden and removed from the
        // container.
        this.notchView = null;
        this.faceContainer = null;
        this.motionLayout = null;
        this.lottieView = null;
        this.faceIcon = null;
        this.lottieWrapper = null;
        if (failure != null) {
            throw throwUnchecked(failure);
        }
    }

    // Starts a new face-unlock episode: a face-unlock page that still shows is collapsed first,
    // then the unlock state is sampled (TimeoutRunnable kind 2).
    public void startEpisode() {
        // A second call while starting is ignored.
        if (!isActive() || this.starting) {
            return;
        }
        try {
            this.starting = true;
            resetAnimation(false);
            this.host.restoreNotifications(false);
            if (this.host.state.expandedSlot(LayoutType.FACE_UNLOCK).visibility != View.VISIBLE) {
                // No page to collapse: sampling starts at once.
                this.host.setNotifIconVisibility(View.VISIBLE);
                new TimeoutRunnable(this, 2).run();
                return;
            }
            // The token is raised before the old presentation is cancelled, so the new page's
            // handler gets a value no earlier callback holds.
            this.episodeToken = this.episodeToken + 1;
            IslandPresentation old = this.activeEpisode;
            this.activeEpisode = null;
            if (old != null) {
                old.cancel();
            }
            this.bigAnimation = this.host.getPrefBoolean("key_face_animation_type", true);
            // elapsedRealtime keeps counting through deep sleep and is not affected by wall-clock
            // changes.
            this.startedAt = SystemClock.elapsedRealtime();
            long token = this.episodeToken;
            IslandPresentation started = this.episodeRunner.newPageFor(
                    false,
                    new VersionedResultHandler(this, token, 0));
            this.activeEpisode = started;
            started.runSafely(new DelayedAction(this, started, 0));
        } catch (Exception error) {
            handleFailure(error);
        }
    }

    public void cancelCheck() {
        // Also clears the shared pendingUnlock flag and raises cancelCount. The timer field is
        // nulled before cancel() so it never refers to a cancelled request.
        this.sampling = false;
        ScreenLifecycle.pendingUnlock = false;
        this.cancelCount++;
        this.handler.removeCallbacks(this.sampleRunnable);
        TimedRequest request = this.pendingTimer;
        this.pendingTimer = null;
        if (request != null) {
            request.cancel();
        }
    }

    public void endEpisode(boolean resetAnimation) {
        // Flags are cleared first. The three cleanup steps each run even if an earlier one throws,
        // with the first RuntimeException thrown after them all.
        this.starting = false;
        this.animating = false;
        this.notchPlaced = false;
        RuntimeException failure = null;
        try {
            this.episodeToken = this.episodeToken + 1;
            IslandPresentation old = this.activeEpisode;
            this.activeEpisode = null;
            if (old != null) {
                old.cancel();
            }
        } catch (RuntimeException error) {
            failure = error;
        }
        FaceAppearanceRequest pending = this.pendingCheck;
        this.pendingCheck = null;
        if (pending != null) {
            try {
                pending.cancel();
            } catch (RuntimeException error) {
                if (failure == null) {
                    failure = error;
                } else {
                    failure.addSuppressed(error);
                }
            }
        }
        try {
            resetAnimation(resetAnimation);
        } catch (RuntimeException error) {
            if (failure == null) {
                failure = error;
            } else {
                failure.addSuppressed(error);
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    public void inflateOverlay() {
        // Any running episode and any pending appearance check end before a new check is placed.
        endEpisode(false);
        // The page is inflated once and kept for later episodes. Every view is null-checked before
        // any field is set, so a layout missing an id leaves no partly bound page.
        if (this.notchView == null) {
            IslandContext island = this.host;
            LayoutInflater inflater = LayoutInflater.from(island.views.bigLayout.getContext());
            NotchViews views = island.views;
            RelativeLayout notch = (RelativeLayout) inflater.inflate(R.layout.layout_notch_big_facelock, views.expandedContainer, false);
            RelativeLayout faceArea = (RelativeLayout) notch.findViewById(R.id.visibleFaceUnlockLayout);
            Objects.requireNonNull(faceArea);
            MotionLayout motion = (MotionLayout) notch.findViewById(R.id.faceUnlockMotionLayout);
            Objects.requireNonNull(motion);
            LottieAnimationView lottie = (LottieAnimationView) notch.findViewById(R.id.lottieFaceUnlock);
            Objects.requireNonNull(lottie);
            ImageView icon = (ImageView) notch.findViewById(R.id.faceIcon);
            Objects.requireNonNull(icon);
            LinearLayout wrapper = (LinearLayout) notch.findViewById(R.id.faceLottieWrapper);
            Objects.requireNonNull(wrapper);
            View background = notch.findViewById(R.id.bgFaceUnlock);
            Objects.requireNonNull(background);
            this.notchView = notch;
            this.faceContainer = faceArea;
            this.motionLayout = motion;
            this.lottieView = lottie;
            this.faceIcon = icon;
            this.lottieWrapper = wrapper;
            views.addExpandedPage(notch);
            IslandContext island2 = this.host;
            island2.state.bindExpandedView(LayoutType.FACE_UNLOCK, this.notchView);
            this.overlayController = new NotchOverlayController((NativeScene) island2, this.notchView, background, 1);
            CornerRadiusController runner = this.episodeRunner;
            RelativeLayout view = this.notchView;
            RelativeLayout container = this.faceContainer;
            MotionLayout motionLayout = this.motionLayout;
            DimenSupplier2 tweaks = new DimenSupplier2(this, 2);
            runner.bindExpandedViews(view, container, motionLayout, tweaks);
        }
        this.notchPlaced = true;
        long token = this.episodeToken;
        // A one-element array lets the dispatcher callback change the flag. The request is kept as
        // pendingCheck only if, after submit returns, the flag is still false and notchPlaced is
        // still set.
        boolean[] settled = new boolean[] {false};
        NotchOverlayController overlay = this.overlayController;
        ConditionCheck2 staleCheck = new ConditionCheck2(2, token, this);
        ResultDispatcher callback = new ResultDispatcher(this, settled, token, 4);
        overlay.getClass();
        NotchOverlayController.assertFaceMainThread();
        FaceAppearanceRequest pending = new FaceAppearanceRequest(overlay, staleCheck, callback);
        overlay.pending.add(pending);
        pending.submit(
                new PreferenceValueCallable(overlay, 2),
                new ConsumerCallback(overlay, 6, pending));
        if (!settled[0] && this.notchPlaced) {
            this.pendingCheck = pending;
        }
    }

    public void tryStart() {
        boolean started = false;
        // Starts only after inflateOverlay placed the notch, with the setting on, the cached check
        // passing, the device unlocked but secure, the screen off and no conflicting slot visible.
        // Any failed condition force-closes the page.
        if (this.notchPlaced) {
            IslandContext island = this.host;
            boolean enabled = island.getPrefBoolean("key_face_unlock_in_notch", true);
            if ((enabled && SettingsHelper.checkCached(island.service, -1))
                    && !island.isDeviceLocked()
                    && island.isDeviceSecure()) {
                ScreenLifecycle policy = island.screenLifecycle;
                policy.getClass();
                ScreenLifecycle.assertMainThread();
                if (!ScreenLifecycle.screenOn) {
                    started = true;
                    for (LayoutType feature : CONFLICTING_FEATURES) {
                        if (island.state.expandedSlot(feature).visibility == View.VISIBLE) {
                            started = false;
                            break;
                        }
                    }
                }
            }
        }
        if (!started) {
            finish(true);
            return;
        }
        IslandContext island = this.host;
        ScreenLifecycle policy = island.screenLifecycle;
        policy.getClass();
        ScreenLifecycle.assertMainThread();
        // With the policy enabled, pending work is cancelled and the lock screen shown; screenOn
        // is later forced true for the same case.
        if (policy.isEnabled()) {
            policy.cancelPending();
            policy.showLockScreen();
        }
        island.setNotifIconVisibility(View.VISIBLE);
        island.sourceOwner.getClass();
        ChargingAlertController.checkMainThread();
        ChargingAlertController alert = island.sourceOwner;
        // Charging, stopwatch and the four listed transient features are closed so that none of
        // them is showing with the face page.
        alert.alertPresenter.hideWindow(false);
        island.stopwatchOwner.hideAlert(false);
        NotchFeatureHelper session = island.session.handlerHolder.feature;
        session.closeFeature(LayoutType.UNASSIGNED);
        session.closeFeature(LayoutType.EXPIRY);
        session.closeFeature(LayoutType.WELCOME);
        session.closeFeature(LayoutType.BLUETOOTH);
        ScreenLifecycle expireOwner = island.screenLifecycle;
        expireOwner.getClass();
        ScreenLifecycle.assertMainThread();
        if (expireOwner.isEnabled()) {
            ScreenLifecycle.screenOn = true;
            ScreenLifecycle.wasScreenOn = false;
        }
        // Cleared here so a second tryStart on the same placement finishes instead of starting
        // again.
        this.notchPlaced = false;
        NotchGeometryOwner geometry = island.session.getAnimationController().geometry;
        // Without available geometry nothing more runs, and no animation starts.
        if (geometry.isAvailable()) {
            this.bigAnimation = island.getPrefBoolean("key_face_animation_type", true);
            RelativeLayout.LayoutParams icon = (RelativeLayout.LayoutParams) this.lottieWrapper.getLayoutParams();
            // Rules 21 and 15 are ALIGN_PARENT_END and CENTER_VERTICAL. Both are cleared so that
            // switching between the two styles does not stack rules.
            icon.removeRule(21);
            icon.removeRule(15);
            // The big style hides the icon, wraps the container (-2 is WRAP_CONTENT) and uses a
            // centred 90sdp square. The small style shows the icon, fills the width (-1 is
            // MATCH_PARENT) and puts a 30 by 60sdp wrapper at the end.
            if (this.bigAnimation) {
                this.faceIcon.setVisibility(View.GONE);
                this.faceContainer.getLayoutParams().width = -2;
                icon.addRule(15);
                icon.width = island.service.getResources().getDimensionPixelSize(R.dimen._90sdp);
                icon.height = icon.width;
            } else {
                this.faceIcon.setVisibility(View.VISIBLE);
                this.faceContainer.getLayoutParams().width = -1;
                icon.addRule(21);
                icon.addRule(15);
                icon.width = island.service.getResources().getDimensionPixelSize(R.dimen._30sdp);
                icon.height = island.service.getResources().getDimensionPixelSize(R.dimen._60sdp);
            }
            // The layout params are set again so the size and rule changes trigger a new layout.
            this.faceContainer.setLayoutParams(this.faceContainer.getLayoutParams());
            this.lottieWrapper.setLayoutParams(icon);
            // With the island turned off the animation plays at once. Otherwise it runs inside a
            // new page tagged with the current token.
            if (!island.prefs.isIslandEnabled()) {
                startAnimation();
            } else {
                this.animStartedAt = SystemClock.elapsedRealtime();
                long token = this.episodeToken;
                IslandPresentation page = this.episodeRunner.newPageFor(
                        true,
                        new VersionedResultHandler(this, token, 1));
                this.activeEpisode = page;
                page.runSafely(new DelayedAction(this, page, 2));
            }
        }
    }

    public void finish(boolean force) {
        requireMainThread();
        // Without force, a page whose slot is not visible is left alone.
        if (this.closed || !force && host.state.expandedSlot(LayoutType.FACE_UNLOCK).visibility != View.VISIBLE) {
            return;
        }
        if (this.notchView != null) {
            this.notchView.setVisibility(View.GONE);
        }
        this.host.state.setExpandedVisibility(LayoutType.FACE_UNLOCK, View.GONE);
        if (this.faceContainer != null) {
            this.faceContainer.setVisibility(View.GONE);
        }
        try {
            // A full reset rewinds the animation. Window flags are refreshed even if ending the
            // episode throws.
            endEpisode(true);
        } finally {
            this.episodeRunner.refreshWindowFlags();
        }
    }

    public void handleFailure(Exception error) {
        IslandContext island = this.host;
        // After close, failures are ignored, so a failure during teardown does not recurse.
        if (this.closed) {
            return;
        }
        try {
            // Clears the shared pending-unlock flag while this service is still the active one.
            // Errors from this step and from close are attached to the original error, which is
            // then logged.
            if (island.isActiveService(island.service)) {
                island.screenLifecycle.getClass();
                ScreenLifecycle.assertMainThread();
                ScreenLifecycle.pendingUnlock = false;
            }
        } catch (Exception suppressed) {
            error.addSuppressed(suppressed);
        }
        try {
            close();
        } catch (Exception suppressed) {
            error.addSuppressed(suppressed);
        }
        error.getMessage();
        island.logActionFailure(error);
    }

    public void startAnimation() {
        // Runs once per animation; a second call while animating does nothing.
        if (!this.animating && isActive()) {
            this.animating = true;
            long token = this.episodeToken;
            // The view is fully reset, then played once at 1.3x speed with a listener tagged with
            // the current token.
            this.lottieView.removeAllAnimatorListeners();
            this.lottieView.cancelAnimation();
            this.lottieView.clearAnimation();
            this.lottieView.setProgress(0.0f);
            this.lottieView.setRepeatCount(0);
            this.lottieView.setSpeed(1.3f);
            IslandContext island = this.host;
            island.screenLifecycle.getClass();
            ScreenLifecycle.assertMainThread();
            ScreenLifecycle.pendingUnlock = false;
            this.animListener = new FaceAnimListener(0, token, this);
            this.lottieView.addAnimatorListener(this.animListener);
            this.lottieView.playAnimation();
            try {
                Vibrator vibrator = island.service.getSystemService(Vibrator.class);
                if (vibrator != null) {
                    // A 100 ms pulse at default amplitude (-1). A vibration failure is logged and
                    // does not stop the animation.
                    vibrator.vibrate(VibrationEffect.createOneShot(100L, -1));
                }
            } catch (Exception error) {
                island.logActionFailure(error);
            }
            // The notch now counts as shown, so resetAnimation(true) will rewind it.
            this.notchHidden = false;
            this.safetyExit = new DispatchTask3(4, token, this);
            // If the listener never ends the episode, the safety exit fires after 3 s. A rejected
            // post means the looper is quitting, and this fails loudly.
            if (!this.handler.postDelayed(this.safetyExit, 3000L)) {
                throw new IllegalStateException("Face 3s safety exit rejected");
            }
        }
    }

    // Rethrows any exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked at run time, so checked exceptions pass through undeclared
        // and the caller's throw statement is never reached.
        throw (T) thrown;
    }
}
