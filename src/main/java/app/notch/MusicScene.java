/*
 * Drives the expanded music page on the main thread. begin opens it under a caller-supplied gate,
 * startRequest collapses it, hide removes it, and close retires the scene for good. Each of these
 * starts with supersede, which bumps a token, cancels pending animations and tasks, and fails the
 * previous result callback with a CancellationException. Deferred work carries the token it was
 * created with, and show ignores any token that is no longer current, so an older operation cannot
 * reopen the page. The page transitions come from the CornerRadiusController built in the
 * constructor.
 */
package app.notch;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.telrevia.cook.R;

import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

public final class MusicScene implements AutoCloseable, PolicyContinuation {
    public Cancelable pendingAction;
    public OwnerHolder source;
    public DispatchTask3 pendingTick;
    /**
     * canShow also requires this condition. begin installs the caller's supplier, and supersede
     * and finish swap it back to ConstantCondition(0).
     */
    public BooleanSupplier gate = new ConstantCondition(0);
    public final CornerRadiusController driver;
    public MusicSourceTask appearTask;
    public IslandPresentation activeRequest;
    public ResultCallback12 resultCallback;
    public long startedAt;
    public AnimatorHandle spinTask;
    public final View notchView;
    public boolean suppressLottie;
    public final View imageContainer;
    public long lastGen;
    public BindingHost blinkTask;
    public long lastRequestedAt;
    public BindingHost shiftTask;
    public NotchBinder overlay;
    /**
     * When true, begin shows the page at once instead of scheduling a timed task through source.
     */
    public boolean resumed;
    /**
     * Set at the end of close. From then on isActive is false, so every guarded method treats the
     * scene as retired.
     */
    public boolean closed;
    public final RelativeLayout layout;
    public MusicTapValidator scheduledTask;
    /**
     * Operation counter advanced by supersede. A generation captured earlier matches only while no
     * newer operation has started.
     */
    public long token;
    public BindingHost fadeTask;
    public BindingHost slideTask;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final IslandContext scene;

    /**
     * Views, the token and the task fields are used without locking, so public entry points check
     * that they run on the main looper.
     */
    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Music requires Main");
        }
    }

    @Override
    public boolean isActive() {
        return !this.closed && this.scene.isActiveService(this.scene.service);
    }

    @Override
    public long getTimeout() {
        // The PolicyContinuation getter reports the current operation token here, not a time span.
        return this.token;
    }

    @Override
    public void close() {
        checkMainThread();
        // Repeated calls return here, so teardown runs only once.
        if (this.closed) {
            return;
        }
        // Superseding first cancels pending work and fails any waiting callback while the scene
        // still counts as active.
        supersede();
        if (isActive()) {
            this.scene.musicSession.stopPlayback();
        }
        this.scene.views.roundedMusicBack.setOnClickListener(null);
        NotchBinder notchBinder = this.overlay;
        if (notchBinder != null) {
            notchBinder.close();
        }
        this.overlay = null;
        this.driver.close();
        this.closed = true;
        this.source = null;
    }

    @Override
    public long getDuration() {
        return this.lastRequestedAt;
    }

    public boolean isEnabled() {
        // All six conditions must hold. The isMusicEnabled preference counts as on when it has
        // never been written.
        return this.isActive() && this.scene.config.hasAttachedWindows() && this.scene.config.isResidentServiceInstalled() && this.scene.prefs.isIslandEnabled() && ((SharedPreferences) this.scene.prefs.primary).getBoolean("isMusicEnabled", true) && this.scene.config.isModeAllowed(false);
    }

    @Override
    public long getStartTime() {
        return this.startedAt;
    }

    @Override
    public boolean onChargingResult(IslandPresentation charging) {
        // Only the request still held counts. A live source must also pass canShow() (as in
        // ExpandedWeatherOwner).
        return this.activeRequest == charging && (!charging.liveSource || this.canShow());
    }

    @Override
    public void onReturn() {
        checkMainThread();
        // With rotation on (the default), the small icons take the big icon's angle reduced modulo
        // 360. A big icon at 725 degrees leaves them at 5, and a missing big icon gives 0.
        if (this.scene.getPrefBoolean("key_rotation_enable", true)) {
            View imageView = (ImageView) this.layout.findViewById(R.id.imgLeftBigIconMusic);
            View imageView2 = this.scene.views.realSmallLayout.findViewById(R.id.cardLeftSmallIconParentMusic);
            View imageView3 = this.scene.views.roundedSmallLayout.findViewById(R.id.imgMusic3RoundSmall);
            float rotation = imageView == null ? 0.0f : imageView.getRotation() % 360.0f;
            if (imageView3 != null) {
                imageView3.setRotation(rotation);
            }
            if (imageView2 != null) {
                imageView2.setRotation(rotation);
            }
        }
        long uptimeMillis = SystemClock.elapsedRealtime();
        // Stored in the static IslandContext.lastTimestamp. It uses elapsedRealtime, so time spent
        // in deep sleep is included.
        IslandContext.lastTimestamp = uptimeMillis;
        // Completes the waiting request with no error.
        this.finish(null);
    }

    @Override
    public void onError(String message) {
    }

    public MusicScene(IslandContext islandContext) {
        MusicScene.checkMainThread();
        this.scene = Objects.requireNonNull(islandContext);
        View view = islandContext.views.expandedPage;
        // The expanded page must already exist and be the layoutMusic RelativeLayout. A missing
        // view fails with NullPointerException and a different page with IllegalStateException,
        // before any listener is installed.
        Objects.requireNonNull(view, "Existing layoutMusic");
        this.layout = (RelativeLayout) view;
        if (this.layout.getId() != R.id.layoutMusic) {
            throw new IllegalStateException("Actual layoutMusic required");
        }
        View imageContainer = this.layout.findViewById(R.id.visibleImgMusicLayout);
        Objects.requireNonNull(imageContainer);
        this.imageContainer = imageContainer;
        View notchView = this.layout.findViewById(R.id.bgMusicNotch);
        Objects.requireNonNull(notchView);
        this.notchView = notchView;
        MotionLayout motionLayout = this.layout.findViewById(R.id.musicMotionLayout);
        Objects.requireNonNull(motionLayout);
        IslandAnimationController bluetoothState = islandContext.session.getAnimationController();
        // The driver gets the main-looper handler and this scene as owner, and close closes it as
        // well.
        this.driver = new CornerRadiusController(islandContext.config, (NativeScene) islandContext, bluetoothState, this.handler, Defaults.MUSIC, this);
        this.driver.bindExpandedViews(this.layout, this.imageContainer, motionLayout, new DimenSupplier(3));
        View.OnClickListener onClickListener = new ClickDispatcher5(this, 9);
        // This listener is removed again in close.
        islandContext.views.roundedMusicBack.setOnClickListener(onClickListener);
    }

    @Override
    public void onSourceOpening() {
        // Always throws: this scene never accepts the source-opening callback.
        throw new IllegalStateException("Music Unit is owned by real g2/e5$t");
    }

    public Cancelable startRequest(ResultCallback12 callback) {
        MusicScene.checkMainThread();
        // A retired scene rejects new requests with a CancellationException rather than answering
        // the callback.
        if (!this.isActive()) {
            throw new CancellationException("Actual Music scene retired");
        }
        // Visibility 0 is View.VISIBLE. If the music slot is not visible there is nothing to
        // collapse, so the callback gets (null, null) at once and no supersede happens.
        if (this.scene.state.expandedSlot(LayoutType.MUSIC).visibility != 0) {
            callback.onResult(null, null);
            return new ResourceReleaser(0);
        }
        long superseded = this.supersede();
        // Stored after supersede, because supersede calls finish and would otherwise fail this new
        // callback immediately.
        this.resultCallback = callback;
        this.lastRequestedAt = SystemClock.elapsedRealtime();
        // 8 is View.GONE, so the slot is marked hidden before the collapsing page runs.
        this.scene.state.setExpandedVisibility(LayoutType.MUSIC, 8);
        this.activeRequest = this.driver.newPageFor(false, new DeferredStart(this, superseded, 2));
        this.activeRequest.runSafely(new MusicStepTask(this, 2));
        return new CancellableTimeoutAction(1, superseded, this);
    }

    public void finish(Exception exception) {
        // The callback is taken and cleared before it is called. A finish or supersede triggered
        // from inside onResult then finds nothing, so each request is answered at most once.
        ResultCallback12 callback = this.resultCallback;
        this.resultCallback = null;
        if (callback != null) {
            // The gate is reset only when a callback was actually pending.
            this.gate = new ConstantCondition(0);
            callback.onResult(null, exception);
        }
    }

    public boolean canShow() {
        return this.isActive() && this.gate.getAsBoolean();
    }

    public void hide(boolean shouldSupersede) {
        checkMainThread();
        if (!this.isActive()) {
            return;
        }
        // Without shouldSupersede, the page is torn down only if the music slot is currently
        // visible (0); otherwise the call does nothing.
        if (shouldSupersede || this.scene.state.expandedSlot(LayoutType.MUSIC).visibility == 0) {
            this.supersede();
            this.layout.setVisibility(View.GONE);
            this.imageContainer.setVisibility(View.GONE);
            this.scene.state.setExpandedVisibility(LayoutType.MUSIC, 8);
            this.scene.musicSession.stopPlayback();
        }
    }

    // Cancels all pending work of the previous operation and returns the new operation token.
    public long supersede() {
        // Incremented first, so callbacks fired by the cancellations below already see their
        // generation as stale.
        long newToken = ++this.token;
        this.gate = new ConstantCondition(0);
        if (this.scheduledTask != null) {
            this.scheduledTask.cancel();
        }
        this.scheduledTask = null;
        if (this.pendingTick != null) {
            this.handler.removeCallbacks(this.pendingTick);
        }
        this.pendingTick = null;
        if (this.shiftTask != null) {
            this.shiftTask.cancel();
        }
        this.shiftTask = null;
        if (this.appearTask != null) {
            this.appearTask.cancel();
        }
        this.appearTask = null;
        if (this.blinkTask != null) {
            this.blinkTask.cancel();
        }
        this.blinkTask = null;
        if (this.fadeTask != null) {
            this.fadeTask.cancel();
        }
        this.fadeTask = null;
        if (this.slideTask != null) {
            this.slideTask.cancel();
        }
        this.slideTask = null;
        if (this.spinTask != null) {
            this.spinTask.cancel();
        }
        long previousGen = this.lastGen;
        MusicScene.checkMainThread();
        if (previousGen == this.lastGen) {
            // pendingAction is cleared before cancel, so a supersede entered again from inside
            // cancel finds nothing left to cancel.
            Cancelable cancellable = this.pendingAction;
            this.pendingAction = null;
            if (cancellable != null) {
                cancellable.cancel();
            }
        }
        IslandPresentation request = this.activeRequest;
        this.activeRequest = null;
        if (request != null) {
            request.cancel();
        }
        // Any callback still waiting from the previous operation is completed here with a
        // CancellationException.
        this.finish(new CancellationException("Actual Music operation superseded"));
        this.scene.musicOwner.cancelPending();
        return newToken;
    }

    public CancellableTimeoutAction begin(BooleanSupplier booleanSupplier, ResultCallback12 callback, boolean suppressLottie) {
        MusicScene.checkMainThread();
        // Both the caller's supplier and every isEnabled condition must hold. Otherwise nothing is
        // superseded and an IllegalStateException is thrown.
        if (!booleanSupplier.getAsBoolean() || !this.isEnabled()) {
            throw new IllegalStateException("Actual Music authority/service/master/orientation/setting gate denied");
        }
        // begin also needs a bound source, which close clears.
        if (this.source == null) {
            throw new InvalidStateException("na.hd/e5$t complete Music source continuations UNBOUND");
        }
        long superseded = this.supersede();
        // The gate, Lottie flag and callback are set after supersede, because supersede would
        // reset the gate and fail the callback.
        this.gate = booleanSupplier;
        this.suppressLottie = suppressLottie;
        this.resultCallback = callback;
        if (this.resumed) {
            this.show(superseded);
        } else {
            MusicSourceTask task;
            // A one-element flag shared with TaskCallback. The scheduled task is kept in
            // appearTask only if the flag is still false, the scene is active and the token has
            // not moved since scheduling.
            boolean[] cancelled = new boolean[]{false};
            OwnerHolder inner = this.source;
            GateCondition readyGate = new GateCondition(this, superseded, 3);
            TaskCallback callback2 = new TaskCallback(this, cancelled, superseded, 0);
            // The source's owner must be showing this same layout as its expanded page.
            if (this.layout != inner.owner.views.expandedPage) {
                throw new IllegalArgumentException("Actual na.hd Music-only appearance required");
            }
            task = inner.owner.scheduleTimedTask(readyGate, callback2);
            if (!cancelled[0] && this.isActive() && superseded == this.token) {
                this.appearTask = task;
            }
        }
        return new CancellableTimeoutAction(0, superseded, this);
    }

    public void show(long generation) {
        // A stale generation or a gate that does not pass returns silently, so late work from an
        // older operation cannot reopen the page.
        if (generation != this.token || !this.canShow()) {
            return;
        }
        this.startedAt = SystemClock.elapsedRealtime();
        MusicPresenter.checkMainThread();
        if (this.scene.musicOwner.isActive()) {
            this.scene.musicOwner.refreshTexts();
        }
        this.scene.musicOwner.scheduleTask();
        View view = this.layout.findViewById(R.id.lottieBigMusic);
        if (view != null) {
            // The Lottie view is opaque only when the return visibility is nonzero and begin did
            // not ask to suppress it; otherwise it is kept transparent.
            boolean vis = this.scene.state.getMusicReturnVisibility() != 0 && !this.suppressLottie;
            view.setAlpha(vis ? 1.0f : 0.0f);
        }
        // Marking the slot visible (0) here is the state that hide and startRequest later test.
        this.scene.state.setExpandedVisibility(LayoutType.MUSIC, 0);
        DeferredStart callback = new DeferredStart(this, generation, 1);
        // true asks the driver for the expanding page; startRequest passes false.
        this.activeRequest = this.driver.newPageFor(true, callback);
        this.activeRequest.runSafely(new MusicStepTask(this, 1));
    }
}
