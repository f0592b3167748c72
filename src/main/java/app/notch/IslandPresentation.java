/*
 * Runs one presentation of a notch island page, either a live expansion or a non-live collapse
 * back to the small notch, and tears it down on cancel, failure or a watchdog. The entry methods
 * (transition, presentDownload, presentFaceCache, prepareStandby) pick a parent layout and a size,
 * hand a layout factory to runWithCancel and continue into expand. expand captures the small
 * views, sets up the MotionLayout transition and IslandMotionListener, posts a follow-up step and
 * arms a two-second watchdog before starting the type-specific opening. Every task, posted
 * runnable and cancelable started here is recorded in one of four lists so releaseAll can undo it.
 * isActive gates most steps: the run counts only while it is not cancelled and the episode in
 * host.imgFixed is active, owned by this object and still on the timeout captured as sessionId.
 * The listener receives at most one result through reportFailure.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

import androidx.constraintlayout.widget.ConstraintSet;

public final class IslandPresentation implements Cancelable {
    /**
     * Cancelables from runWithCancel, schedule and runWhenStable, kept only while the run is
     * active; releaseAll cancels a snapshot of them, adds any RuntimeException to the release
     * reason, then clears the list.
     */
    public final ArrayList pendingCancels;
    /**
     * PostedAction wrappers added by postDelayedGuarded; releaseAll removes each from the view it
     * was posted to, or from the host.prefsStore handler when it had no view.
     */
    public final ArrayList scheduledRunnables;
    /**
     * Futures started by submitTask. Access is synchronized on the list itself; releaseAll cancels
     * each with interruption and then clears it.
     */
    public final ArrayList pendingTasks;
    /**
     * Runnables that releaseAll removes from the host.prefsStore handler under this list's lock
     * before clearing it.
     */
    public final ArrayList pendingRunnables;
    public final CornerRadiusController host;
    /**
     * Episode timeout read at construction. isActive and the music cancel in releaseAll compare it
     * with the episode's current value, so once the episode moves on this run stops acting.
     */
    public final long sessionId;
    /**
     * True for a live run, which expand plays from start to end and opens the source; false for a
     * non-live run, which expand plays from end to start as a collapse.
     */
    public final boolean liveSource;
    public final ResultCallback12 listener;

    /**
     * Volatile latch set once by releaseAll; it makes isActive false and turns later releaseAll
     * calls into no-ops.
     */
    public volatile boolean cancelled;
    /**
     * Latch for reportFailure so the listener gets at most one result; once set it also stops
     * presentMusic, presentFace and presentWeather.
     */
    public boolean failureReported;
    public boolean expandRequested;
    public boolean goneHandled;
    public boolean transitioning;
    public boolean pendingRestore;
    /**
     * Set by expand for live weather runs when the weather owner is active with a content
     * presenter; it gates fadeIn, the posted follow-up step and the watchdog.
     */
    public boolean faceReady;
    public boolean faceRequested;
    /**
     * Makes fadeIn run at most once per run for weather; musicPrimed does the same for music.
     */
    public boolean weatherPrimed;
    public boolean musicPrimed;
    /**
     * Set when expand starts the live weather or music opening; releaseAll clears each flag and
     * cancels the owner's work only while the flag is set.
     */
    public boolean weatherTaskActive;
    public boolean musicTaskActive;
    /**
     * When true, releaseAll, cancel and handleFailure leave the island views alone instead of
     * cancelling their animations or hiding them.
     */
    public boolean suppressHide;
    /**
     * Set by presentWeather when no small-card entry was possible; later calls then go straight to
     * expandTask.
     */
    public boolean entryDeferred;
    public boolean musicStopped;
    /**
     * Delayed runnable posted by armWatchdog; releaseAll and collapse unpost it.
     */
    public DispatchTask3 watchdog;
    /**
     * Screen rect of the weather icon, or a copy of the live pending bounds, used as the start
     * position of a weather presentation.
     */
    public RectF startBounds;
    /**
     * Bounds taken from SiriSettings by expand; a non-null value makes presentWeather skip the
     * small-card entry and keeps a live run from arming the watchdog.
     */
    public RectF pendingBounds;
    public IslandMotionListener transitionListener;
    public ScheduledTask faceTask;
    public CollapsedHandoff musicTask;
    public CollapsedHandoff weatherTask;
    public CollapsedHandoff expandTask;
    public CancelableOpening primaryAnimation;
    public CancelableOpening secondaryAnimation;
    /**
     * Small views and their slot visibilities captured by expand on non-live runs, while the live*
     * fields hold expanded-slot visibilities on live runs; activeView returns the view that
     * matches the page type.
     */
    public View musicOffsetX;
    public int musicOffsetY;
    public int liveMusicOffsetY;
    public View weatherView;
    public View downloadOffsetX;
    public int downloadOffsetY;
    public int weatherOffsetY;
    public View faceOffsetX;
    public int faceOffsetY;
    public int liveFaceOffsetY;
    public View clockOffsetX;
    public int clockOffsetY;
    public int liveClockOffsetY;

    public IslandPresentation(CornerRadiusController host, boolean liveSource, ResultCallback12 listener) {
        this.pendingCancels = new ArrayList<>();
        this.scheduledRunnables = new ArrayList<>();
        this.pendingTasks = new ArrayList<>();
        this.pendingRunnables = new ArrayList<>();
        this.host = host;
        // The session id is the episode's timeout at construction; isActive later rejects this run
        // as soon as that timeout differs. The four tracking lists start empty and fill as the run
        // starts work.
        this.sessionId = ((PolicyContinuation) host.imgFixed).getTimeout();
        this.liveSource = liveSource;
        this.listener = listener;
        String sessionName = ((Defaults) host.slider).label;
    }

    public final void submitTask(Callable task, Consumer callback) {
        DispatchingFutureTask future = new DispatchingFutureTask(this, task, callback, 1);
        // The future is recorded before it goes to the scene owner's single executor, so
        // releaseAll can cancel it even if it has not started; DispatchingFutureTask carries this
        // run and the callback for the result.
        synchronized (this.pendingTasks) {
            this.pendingTasks.add(future);
        }
        ((IslandAnimationController) host.notchFixedBtn).sceneOwner.singleExecutor.execute(future);
    }

    public final void saveLayoutBounds() {
        MotionLayout motionLayout = (MotionLayout) host.dismissTask;
        ConstraintSet constraintSet = motionLayout.getConstraintSet(R.id.start);
        ConstraintSet.Constraint constraintState;
        // getConstraintSet yields null when the layout has no set with that id, and then nothing
        // is saved.
        if (constraintSet == null) constraintState = null;
        else constraintState = constraintSet.getConstraint(host.displayRoot.getId());

        if (constraintState != null) {
            String sessionName = ((Defaults) host.slider).label;
            float x = constraintState.transform.translationX;
            float y = constraintState.transform.translationY;
            int width = constraintState.layout.mWidth;
            int height = constraintState.layout.mHeight;

            // Stores translation x and y plus layout width and height as four floats, but only
            // when SiriSettings holds a consumed rect whose source label matches this page type;
            // e.g. a MUSIC run never overwrites vertices saved for WEATHER.
            if (SiriSettings.consumedRect != null && sessionName.equals(SiriSettings.consumedSource)) {
                SiriSettings.cachedVertices = new float[]{x, y, (float) width, (float) height};
            }
        }
    }

    public final void resetLayout(MotionLayout motionLayout) {
        if (motionLayout == null) {
            return;
        }
        // A fresh token per call, so the unbind in finally releases only this call's binding, even
        // if a MotionLayout call throws.
        Object token = new Object();
        ((IslandAnimationController) host.notchFixedBtn).bindLayout(motionLayout, token);

        try {
            // The listener is dropped before the rewind, so setting progress back to 0 reports to
            // no listener.
            motionLayout.setTransitionListener(null);
            motionLayout.clearAnimation();
            motionLayout.setTransition(R.id.start, R.id.end);
            ((NativeScene) host.btnPlus).shortcutOwner.getClass();
            motionLayout.setProgress(0.0f);
        } finally {
            ((IslandAnimationController) host.notchFixedBtn).unbindMotionLayout(motionLayout, token);
        }
    }

    public final void restoreWindowFlags() {
        if (((NativeWindowOwner) host.host).visibilityOwner.expandedSlot(LayoutType.FACE_UNLOCK).view == null
                && !((IslandAnimationController) host.notchFixedBtn).isBusy()) {
            // Runs only when no face-unlock expanded view exists and the controller is not busy.
            try {
                NativeWindowOwner owner = (NativeWindowOwner) host.host;
                WindowManager.LayoutParams layoutparams = owner.bigParams;
                if (layoutparams != null) {
                    // Clears just the FLAG_NOT_TOUCHABLE bit and keeps the others, so the big
                    // window takes touches again once updateViewLayout applies the params.
                    layoutparams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                }
                ViewManager windowManager = owner.windowManager;
                // Any exception, such as updateViewLayout on a view that is not attached, is
                // swallowed and the window keeps its previous layout.
                if (windowManager != null) {
                    windowManager.updateViewLayout(owner.views.bigLayout, layoutparams);
                }
            } catch (Exception ignored) {
            }
        }
    }

    public final void schedule(Runnable completion) {
        OptionalRunnable callback = new OptionalRunnable(0, completion);
        TaskCompletionCallback wrapper = new TaskCompletionCallback(this, 6, callback);
        IslandAnimationController controller = (IslandAnimationController) host.notchFixedBtn;
        MyAccesibilityService service = ((NativeWindowOwner) host.host).service;
        ScheduledTask3 continuation = controller.createSession(wrapper);
        // The session from createSession is kept for releaseAll while the run is active, and
        // cancelled at once otherwise, so an inactive run leaves nothing running.
        if (isActive()) {
            pendingCancels.add(continuation);
            return;
        }
        continuation.cancel();
    }

    public final void runAfterSync(boolean expanded, Runnable completion) {
        IslandAnimationController controller = (IslandAnimationController) host.notchFixedBtn;
        Objects.requireNonNull(controller);
        // IndexedCallable with index 0 runs on the background executor through submitTask;
        // ResultConsumer5 built with 1 receives its result along with expanded and completion.
        Callable commandResult = new IndexedCallable(controller, 0);
        submitTask(commandResult, new ResultConsumer5(this, expanded, completion, 1));
    }

    public final void fadeIn() {
        // Weather fades in only once, only for a live run whose weather content expand found, and
        // only while active, attached and with the big weather shown.
        if (host.slider == Defaults.WEATHER) {
            if (weatherPrimed || !liveSource || !faceReady || !isActive() || !isAttached()
                    || !((ExpandedWeatherOwner) host.imgFixed).isBigWeatherShown()) return;
            weatherPrimed = true;
        }
        // Music fades in at most once per run, with no other checks.
        if (host.slider == Defaults.MUSIC) {
            if (musicPrimed) return;
            musicPrimed = true;
        }
        ((NativeScene) host.btnPlus).shortcutOwner.lastFadeInAt = SystemClock.elapsedRealtime();
        ResourceUtils.cancelViewAnimation(host.btnMinus, null);
        // A hidden button starts from alpha 0. A visible one restarts from 0 too, except for
        // weather, where the new animation continues from the current alpha.
        if (host.btnMinus.getVisibility() != View.VISIBLE) {
            host.btnMinus.setAlpha(0f);
            host.btnMinus.setVisibility(View.VISIBLE);
        } else if (host.slider != Defaults.WEATHER) {
            host.btnMinus.setAlpha(0f);
        }
        // Fades to fully opaque over 100 ms after any running button animation was cancelled
        // above.
        host.btnMinus.animate().alpha(1f).setDuration(100).setInterpolator(new AccelerateInterpolator2(1)).start();
    }

    public final void runSafely(Runnable action) {
        // Does nothing once inactive; any Exception from the action goes to handleFailure instead
        // of propagating.
        if (!isActive()) return;
        try {
            action.run();
        } catch (Exception e) {
            handleFailure(e);
        }
    }

    public final void hideAndTranslate(float delta) {
        // Callers pass a notch position or offset from the controller as delta; both return views
        // end up invisible and shifted by it on X, after the notch position is refreshed.
        NativeWindowOwner window = (NativeWindowOwner) host.host;
        View bottomView = window.visibilityOwner.getMusicReturnView();
        View topView = window.visibilityOwner.getNotificationReturnView();
        bottomView.setVisibility(View.INVISIBLE);
        topView.setVisibility(View.INVISIBLE);
        window.visibilityOwner.setMusicReturnVisibility(View.INVISIBLE);
        window.visibilityOwner.setNotificationReturnVisibility(View.INVISIBLE);
        ((IslandAnimationController) host.notchFixedBtn).refreshNotchPosition();
        bottomView.setTranslationX(delta);
        topView.setTranslationX(delta);
    }

    public final void hideView() {
        // The running fade is cancelled first so it does not keep changing alpha after the button
        // is hidden; alpha is reset to 1 for the next show.
        ResourceUtils.cancelViewAnimation(host.btnMinus, null);
        host.btnMinus.setVisibility(View.GONE);
        host.btnMinus.setAlpha(1f);
        ((IslandAnimationController) host.notchFixedBtn).setSceneEnabled(true);
    }

    public final void releaseAll(Exception reason) {
        CornerRadiusController.requireMain();
        // Main thread only; the cancelled latch makes a second call return at once, so teardown
        // and the listener result happen once.
        if (cancelled) return;
        cancelled = true;
        // Handoffs, the face task and both animations are stopped first, and transitioning is
        // cleared with them.
        if (faceTask != null) faceTask.cancel();
        if (expandTask != null) expandTask.cancel();
        if (weatherTask != null) weatherTask.cancel();
        if (primaryAnimation != null) primaryAnimation.cancel();
        if (secondaryAnimation != null) secondaryAnimation.cancel();
        transitioning = false;
        if (musicTask != null) musicTask.cancel();
        // Each PostedAction is removed from the queue it was posted to: its view, or the
        // host.prefsStore handler when view was null.
        Iterator timer = scheduledRunnables.iterator();
        while (timer.hasNext()) {
            PostedAction runnable = (PostedAction) timer.next();
            View native_post_view = runnable.view;

            if (native_post_view == null) {
                ((Handler) runnable.owner.host.prefsStore).removeCallbacks(runnable);
            } else {
                native_post_view.removeCallbacks(runnable);
            }
        }

        scheduledRunnables.clear();

        // The watchdog is unposted; for non-ringer runs the controller's shared callback is also
        // cleared, but only if it still points at this watchdog, so a newer run's callback stays
        // in place.
        if (watchdog != null) {
            ((Handler) host.prefsStore).removeCallbacks(watchdog);
            if (host.slider != Defaults.RINGER) {
                IslandAnimationController controller = (IslandAnimationController) host.notchFixedBtn;
                if (controller.sharedState.callbackRunnable == watchdog) controller.setCallbacks(null, null);
            }
        }

        synchronized (pendingTasks) {
            // Cancels a copy of the list with interruption, then clears the original, all under
            // the list lock.
            Iterator iterator = new ArrayList<>(pendingTasks).iterator();
            while (iterator.hasNext()) {
                ((FutureTask) iterator.next()).cancel(true);
            }
            pendingTasks.clear();
        }
        synchronized (pendingRunnables) {
            Iterator iterator = pendingRunnables.iterator();
            while (iterator.hasNext()) {
                ((Handler) host.prefsStore).removeCallbacks((Runnable) iterator.next());
            }
            pendingRunnables.clear();
        }

        // The weather and music openings started by expand are cancelled only while flagged
        // active; failures are attached to reason as suppressed exceptions so teardown continues.
        if (host.slider == Defaults.WEATHER && weatherTaskActive) {
            weatherTaskActive = false;
            try {
                ((ExpandedWeatherOwner) host.imgFixed).cancelMotion(sessionId);
            } catch (RuntimeException e) {
                reason.addSuppressed(e);
            }
        }

        if (host.slider == Defaults.MUSIC && musicTaskActive) {
            musicTaskActive = false;
            try {
                MusicScene music = (MusicScene) host.imgFixed;
                long generation = sessionId;
                music.getClass();
                MusicScene.checkMainThread();
                // Only the music opening started for this sessionId is cancelled; if lastGen has
                // moved on, the newer pendingAction is left alone.
                if (generation == music.lastGen) {
                    Cancelable pending = music.pendingAction;
                    music.pendingAction = null;
                    if (pending != null) {
                        pending.cancel();
                    }
                }
            } catch (RuntimeException e) {
                reason.addSuppressed(e);
            }
        }

        // Iterates a snapshot, so a cancel that changes pendingCancels cannot disturb the loop;
        // each RuntimeException is added to reason and the loop goes on.
        Iterator iterator_cancel = new ArrayList(pendingCancels).iterator();
        while (iterator_cancel.hasNext()) {
            Cancelable cancelable = (Cancelable) iterator_cancel.next();
            try {
                cancelable.cancel();
            } catch (RuntimeException e) {
                reason.addSuppressed(e);
            }
        }
        pendingCancels.clear();
        // Only while this run still owns the MotionLayout: the listener is removed, progress is
        // pinned to its current value and the binding is released; a non-live run also clears the
        // restricted flag expand set.
        if (isAttached()) {
            ((MotionLayout) host.dismissTask).setTransitionListener(null);
            ((MotionLayout) host.dismissTask).setProgress(((MotionLayout) host.dismissTask).getProgress());
            ((IslandAnimationController) host.notchFixedBtn).unbindMotionLayout((MotionLayout) host.dismissTask, this);
            if (!liveSource) ((NativeScene) host.btnPlus).restricted = false;
        }
        // With suppressHide, view animations and MotionLayout tracking are left running.
        if (!suppressHide) {
            if (host.imgFlex != null) ResourceUtils.cancelLayoutAnimation((RelativeLayout) host.imgFlex, null);
        }
        if (!suppressHide) {
            if (host.btnMinus != null) ResourceUtils.cancelViewAnimation(host.btnMinus, null);
        }
        if (!suppressHide) {
            ViewStateTracker.stopTracking((MotionLayout) host.dismissTask);
        }
        // The listener is removed from pendingByTarget whether or not trackView registered it.
        if (transitionListener != null) {
            ViewStateTracker.pendingByTarget.remove(transitionListener);
        }
        // The listener is told last, after all teardown, with reason and any suppressed
        // exceptions.
        reportFailure(reason);
    }

    public final boolean isStillCurrent(long generation) {
        PolicyContinuation episode = (PolicyContinuation) host.imgFixed;
        NativeWindowOwner window = (NativeWindowOwner) host.host;
        IslandAnimationController controller = (IslandAnimationController) host.notchFixedBtn;
        NativeScene island = (NativeScene) host.btnPlus;
        // True only for a weather run whose episode is active on the given timeout, with the
        // island enabled, windows attached, the mode allowed and the controller ready, not busy
        // and not frozen.
        if (host.slider != Defaults.WEATHER || !episode.isActive()) return false;
        if (episode.getTimeout() != generation || !island.prefs.isIslandEnabled() || !window.areWindowsAttached()) return false;
        if (!window.isModeAllowed(false) || !controller.isReady() || controller.isBusy()) return false;
        if (controller.isFrozen()) return false;
        // No presentation may be bound to this MotionLayout.
        if (island.shortcutOwner.ownerByLayout.get((MotionLayout) host.dismissTask) != null) return false;
        // The expanded slot must not be VISIBLE, whose value is 0.
        return window.visibilityOwner.expandedSlot(((Defaults) host.slider).slot).visibility != 0;
    }

    public final void runWithCancel(ActionFactory2 taskFactory, Runnable completion) {
        TaskCompletionCallback callback = new TaskCompletionCallback(this, 6, completion);
        // create is called before the active check, so the factory's work may begin and is then
        // cancelled at once if the run is no longer active; otherwise the Cancelable is kept for
        // releaseAll.
        Cancelable continuation = taskFactory.create(callback);
        if (isActive()) {
            pendingCancels.add(continuation);
            return;
        }
        continuation.cancel();
    }

    public final void presentMusic(Object notificationExtras, MotionLayout motionLayout, int targetProgress, boolean expanded) {
        // Only non-live music runs that are active, attached and have not reported; a frozen
        // controller cancels the whole run instead.
        if (host.slider != Defaults.MUSIC || liveSource || (!isActive() || !isAttached()) || failureReported) return;
        if (((IslandAnimationController) host.notchFixedBtn).isFrozen()) {
            cancel();
            return;
        }
        // Created once and reused, so repeated calls drive the same handoff.
        if (musicTask == null) {
            musicTask = new CollapsedHandoff(new MotionStateHandler(this, motionLayout, notificationExtras, targetProgress, 0));
        }
        CollapsedHandoff handoff = musicTask;
        // An expanded call starts it only if it can proceed and has no running animator; otherwise
        // startIfIdle decides.
        if (expanded) {
            if (!handoff.canProceed() || handoff.animator != null) return;
            handoff.start(true);
        } else {
            handoff.startIfIdle();
        }
    }

    public final void presentFace(Object notificationExtras, MotionLayout motionLayout, int targetProgress, boolean expanded) {
        // Weather is handed to presentWeather first, so of the isDeferrable cases only a non-live
        // QUICK run gets past the next check.
        if (host.slider == Defaults.WEATHER) {
            presentWeather(notificationExtras, motionLayout, targetProgress, expanded);
            return;
        }
        if (!isDeferrable() || !isActive() || !isAttached() || failureReported) return;
        if (((IslandAnimationController) host.notchFixedBtn).isFrozen()) {
            cancel();
            return;
        }
        // Created once per run and reused on later calls.
        if (faceTask == null) {
            faceTask = new ScheduledTask(new FaceTaskRunnable(this, notificationExtras, motionLayout, targetProgress));
        }
        ScheduledTask task = faceTask;
        if (expanded) {
            task.trigger();
            return;
        }
        // Without expanded the task starts only when it is active and not paused, already
        // scheduled or finished.
        if (task.isActive() && !task.paused && !task.scheduled && !task.finished) task.start();
    }

    @Override
    public final void cancel() {
        PolicyContinuation episode = (PolicyContinuation) host.imgFixed;
        // Ownership and activity are read before releaseAll, so the hide below happens only for a
        // run that owned an active episode both before and after teardown.
        boolean wasOwned = episode.onChargingResult(this);
        boolean returnToCollapsed = wasOwned && episode.isActive();
        Defaults type = (Defaults) host.slider;
        String sessionName = type.label;
        releaseAll(new CancellationException(sessionName.concat(" operation cancelled")));

        // Unless suppressHide, the island is hidden, alpha is reset to 1 for the next show, the
        // expanded slot goes GONE, the controller hides itself if empty and the episode is told
        // "cancelled".
        if (!returnToCollapsed || !episode.onChargingResult(this) || !episode.isActive() || suppressHide) return;

        ((RelativeLayout) host.imgFlex).setVisibility(View.GONE);
        host.btnMinus.setVisibility(View.GONE);
        ((RelativeLayout) host.imgFlex).setAlpha(1f);
        ((NativeWindowOwner) host.host).visibilityOwner.setExpandedVisibility(type.slot, View.GONE);
        ((IslandAnimationController) host.notchFixedBtn).hideIfEmpty();
        episode.onError("cancelled");
    }

    public final void presentWeather(Object action, MotionLayout motionLayout, int targetProgress, boolean expanded) {
        // Non-live weather only, with the same active, attached, not-reported and frozen checks as
        // presentMusic.
        if (host.slider != Defaults.WEATHER || liveSource || !isActive() || !isAttached() || failureReported) return;

        if (((IslandAnimationController) host.notchFixedBtn).isFrozen()) {
            cancel();
            return;
        }
        // Until expandTask exists or entry is deferred, the run tries the small-card entry: reuse
        // weatherTask if present, else build it when no pending bounds exist and the small card is
        // visible.
        if (expandTask == null && !entryDeferred) {
            if (weatherTask != null) {
                CollapsedHandoff handoff = weatherTask;
                if (!expanded) handoff.startIfIdle();
                else if (handoff.canProceed() && handoff.animator == null) handoff.start(true);
                return;
            }
            if (liveSource || pendingBounds == null) {
                ExpandedWeatherOwner owner = (ExpandedWeatherOwner) host.imgFixed;
                if (owner.isSmallCardVisible()) {
                    WeatherEntryRunnable wrapper = new WeatherEntryRunnable(this, action, motionLayout, targetProgress, 0);
                    // Rechecked after building the entry runnable; if the card is gone,
                    // handleRuntimeFailure gets a CancellationException, which cancels an active
                    // attached weather run.
                    if (!owner.isSmallCardVisible()) {
                        handleRuntimeFailure(new CancellationException("Weather default presentation retired before entry"));
                        return;
                    }
                    if (weatherTask == null) weatherTask = new CollapsedHandoff(new NotchBinding(this, wrapper, false, 21));

                    CollapsedHandoff handoff = weatherTask;
                    if (!expanded) handoff.startIfIdle();
                    else if (handoff.canProceed() && handoff.animator == null) handoff.start(true);
                    return;
                }
            }
            // No small-card entry was possible, so later calls skip it and use expandTask.
            entryDeferred = true;
        }

        // Same lazy-create and start rule as presentMusic, with MotionStateHandler built with 1.
        if (expandTask == null) {
            expandTask = new CollapsedHandoff(new MotionStateHandler(this, motionLayout, action, targetProgress, 1));
        }
        CollapsedHandoff handoff = expandTask;
        if (expanded) {
            if (!handoff.canProceed() || handoff.animator != null) return;
            handoff.start(true);
        } else {
            handoff.startIfIdle();
        }
    }

    public final void transition(boolean skipAnimation, Runnable cacheAction) {
        // FACE: skipAnimation goes straight to presentFaceCache with size 0; otherwise the size
        // comes from computeTargetSize once the auto-hide flag is known, or from a background
        // IndexedCallable whose result ResultConsumer5 built with 0 handles.
        if (host.slider == Defaults.FACE) {
            IslandAnimationController animationExecutor = (IslandAnimationController) host.notchFixedBtn;
            if (skipAnimation) {
                presentFaceCache(skipAnimation, cacheAction, 0);
                return;
            }
            Boolean phase = animationExecutor.host.autoHideUnused;
            if (phase != null) {
                int size = computeTargetSize(phase);
                presentFaceCache(skipAnimation, cacheAction, size);
                return;
            }
            Callable commandResult = new IndexedCallable(animationExecutor, 1);
            submitTask(commandResult, new ResultConsumer5(this, skipAnimation, cacheAction, 0));
            return;
        }
        // Recording and clock pages share these steps: require the continuation, reset animations
        // when animating, jump the MotionLayout to end when skipping and to start otherwise, pick
        // a parent, then run the layout factory through runWithCancel.
        if (host.isRecordingPage()) {
            Objects.requireNonNull(cacheAction, "Actual recording source cache continuation");
            if (!skipAnimation) {
                ((MotionLayout) host.dismissTask).setTransitionListener(null);
                ResourceUtils.cancelLayoutAnimation((RelativeLayout) host.imgFlex, null);
                ((RelativeLayout) host.imgFlex).clearAnimation();
                ((RelativeLayout) host.imgFlex).setAlpha(1f);
            }
            int targetState = skipAnimation ? R.id.end : R.id.start;

            // Jumps only when not already in the target state.
            if (((MotionLayout) host.dismissTask).getCurrentState() != targetState) {
                ((MotionLayout) host.dismissTask).jumpToState(targetState);
            }
            // Parent choice: skipping uses the empty small layout; animating uses the small back
            // layout only when layoutMode and notchState are both 1 and the keyguard is not
            // locked, otherwise the empty one.
            IslandAnimationController controller = (IslandAnimationController) host.notchFixedBtn;
            RelativeLayout parentView = null;
            if (skipAnimation) parentView = controller.getEmptySmallLayout();
            else if (controller.host.layoutMode == 1 && controller.host.notchState == 1) {
                parentView = (!((NativeScene) host.btnPlus).isKeyguardLocked()) ? controller.getSmallBackLayout() : controller.getEmptySmallLayout();
            } else {
                parentView = controller.getEmptySmallLayout();
            }
            // backParentId follows the chosen parent: real-small for the back layout, empty-small
            // otherwise.
            int backParentId = parentView == controller.getSmallBackLayout() ? R.id.backParentRealSmall : R.id.backParentEmptySmall;
            // With the controller flag on, no layout factory runs; the continuation runs and
            // expand follows only if the run is still active afterwards.
            if (controller.isFlagEnabled()) {
                cacheAction.run();
                if (isActive()) expand();
                return;
            }
            runWithCancel(new IslandLayoutCreator(this, parentView, backParentId, skipAnimation, 0), new NotchTask(this, cacheAction, parentView, 1));
            return;
        }
        if (host.isClockPage()) {
            Objects.requireNonNull(cacheAction, "Actual Clock source cache continuation");
            if (!skipAnimation) {
                ((MotionLayout) host.dismissTask).setTransitionListener(null);
                ResourceUtils.cancelLayoutAnimation((RelativeLayout) host.imgFlex, null);
                ((RelativeLayout) host.imgFlex).clearAnimation();
                ((RelativeLayout) host.imgFlex).setAlpha(1f);
            }
            int targetState = skipAnimation ? R.id.end : R.id.start;

            if (((MotionLayout) host.dismissTask).getCurrentState() != targetState) {
                ((MotionLayout) host.dismissTask).jumpToState(targetState);
            }
            IslandAnimationController controller = (IslandAnimationController) host.notchFixedBtn;
            RelativeLayout parentView = null;
            if (skipAnimation) parentView = controller.getEmptySmallLayout();
            else if (controller.host.layoutMode == 1 && controller.host.notchState == 1) {
                parentView = (!((NativeScene) host.btnPlus).isKeyguardLocked()) ? controller.getSmallBackLayout() : controller.getEmptySmallLayout();
            } else {
                parentView = controller.getEmptySmallLayout();
            }
            int backParentId = parentView == controller.getSmallBackLayout() ? R.id.backParentRealSmall : R.id.backParentEmptySmall;
            // ALARM uses imgAlarmIcon with _35sdp and TIMER uses imgClockIcon with _33sdp; any
            // other clock page passes 0 for both.
            int clockIconId = host.slider == Defaults.ALARM ? R.id.imgAlarmIcon : (host.slider == Defaults.TIMER ? R.id.imgClockIcon : 0);
            int clockIconSize = host.slider == Defaults.ALARM ? R.dimen._35sdp : (host.slider == Defaults.TIMER ? R.dimen._33sdp : 0);
            if (controller.isFlagEnabled()) {
                cacheAction.run();
                if (isActive()) expand();
                return;
            }
            runWithCancel(new PageLayoutBinder(this, parentView, clockIconId, backParentId, clockIconSize, skipAnimation), new NotchTask(this, cacheAction, parentView, 2));
            return;
        }
        if (host.slider == Defaults.MUSIC) {
            Objects.requireNonNull(cacheAction, "Actual Music geometry continuation");
            if (!skipAnimation) {
                ((MotionLayout) host.dismissTask).setTransitionListener(null);
                ResourceUtils.cancelLayoutAnimation((RelativeLayout) host.imgFlex, null);
                ((RelativeLayout) host.imgFlex).clearAnimation();
                ((RelativeLayout) host.imgFlex).setAlpha(1f);
            }
            int targetState = skipAnimation ? R.id.end : R.id.start;
            // Music also sets the transition duration to 0 before jumping.
            if (((MotionLayout) host.dismissTask).getCurrentState() != targetState) {
                ((MotionLayout) host.dismissTask).setTransitionDuration(0);
                ((MotionLayout) host.dismissTask).jumpToState(targetState);
            }
            // An animated music run with suppressLottie uses the scene's rounded music back view
            // as parent and that view's own id as back parent id, bypassing the usual choice.
            if (!skipAnimation && ((MusicScene) host.imgFixed).suppressLottie) {
                RelativeLayout parentView = (RelativeLayout) ((MusicScene) host.imgFixed).scene.views.roundedMusicBack;
                runWithCancel(new IslandLayoutCreator(this, parentView, parentView.getId(), false, 1), new NotchTask(this, cacheAction, parentView, 3));
                return;
            }
            IslandAnimationController controller = (IslandAnimationController) host.notchFixedBtn;
            RelativeLayout parentView = null;

            // Unlike the other pages, a skipped music run picks the small back layout whenever
            // layoutMode is 1, without the keyguard or notchState checks.
            if (skipAnimation) {
                parentView = controller.host.layoutMode == 1 ? controller.getSmallBackLayout() : controller.getEmptySmallLayout();
            } else if (controller.host.layoutMode == 1 && controller.host.notchState == 1) {
                parentView = (!((NativeScene) host.btnPlus).isKeyguardLocked()) ? controller.getSmallBackLayout() : controller.getEmptySmallLayout();
            } else {
                parentView = controller.getEmptySmallLayout();
            }
            int backParentId = parentView == controller.getSmallBackLayout() ? R.id.backParentRealSmall : R.id.backParentEmptySmall;
            if (controller.isFlagEnabled()) {
                cacheAction.run();
                if (isActive()) expand();
                return;
            }
            runWithCancel(new IslandLayoutCreator(this, parentView, backParentId, skipAnimation, 1), new NotchTask(this, cacheAction, parentView, 4));
            return;
        }
        int targetSize;
        // Every remaining type except QUICK must supply a continuation.
        if (host.slider != Defaults.QUICK) Objects.requireNonNull(cacheAction, "actual Standby cache/close-flag publication");
        if (host.slider == Defaults.WEATHER) {
            if (!skipAnimation) {
                ((MotionLayout) host.dismissTask).setTransitionListener(null);
                ResourceUtils.cancelLayoutAnimation((RelativeLayout) host.imgFlex, null);
                ((RelativeLayout) host.imgFlex).clearAnimation();
                ((RelativeLayout) host.imgFlex).setAlpha(1f);
            }
            int targetState = skipAnimation ? R.id.end : R.id.start;
            if (((MotionLayout) host.dismissTask).getCurrentState() != targetState) {
                ((MotionLayout) host.dismissTask).jumpToState(targetState);
            }
        }

        // targetSize: WEATHER uses the _145sdp dimension id; a skipped run that is neither QUICK
        // nor standby-like gets 0; otherwise it is the int from host.prefsListener.
        targetSize = host.slider == Defaults.WEATHER ? R.dimen._145sdp
                : (host.slider != Defaults.QUICK && !CornerRadiusController.isStandbyLike(host) && skipAnimation ? 0
                : ((IntSupplier) host.prefsListener).getAsInt());
        Integer bottomHeight = null;
        // For QUICK the size moves into bottomHeight and targetSize becomes 0; e.g. a supplier
        // value of 40 gives bottomHeight 40 and targetSize 0. Other types pass a null
        // bottomHeight.
        if (host.slider == Defaults.QUICK) bottomHeight = targetSize;
        if (bottomHeight != null) targetSize = 0;

        // Standby-like, CHARGING, RINGER and WEATHER pages, skipped runs, runs while the shared
        // state has active entries, and QUICK when the small scroller already shows Quick take the
        // notch animation path; everything else falls through to PopupLayoutFactory.
        if (CornerRadiusController.isStandbyLike(host) || host.slider == Defaults.CHARGING || host.slider == Defaults.RINGER
                || host.slider == Defaults.WEATHER || skipAnimation
                || ((IslandAnimationController) host.notchFixedBtn).sharedState.activeCount() != 0
                || host.slider == Defaults.QUICK && ((IslandAnimationController) host.notchFixedBtn).layouts.smallScroller.getCurrentDynamicFunction() == IslandType.Quick) {
            IslandAnimationController controller = (IslandAnimationController) host.notchFixedBtn;
            RelativeLayout parentView = null;

            if (skipAnimation) parentView = controller.getEmptySmallLayout();
            else if (controller.host.layoutMode == 1 && controller.host.notchState == 1) {
                parentView = (!((NativeScene) host.btnPlus).isKeyguardLocked()) ? controller.getSmallBackLayout() : controller.getEmptySmallLayout();
            } else {
                parentView = controller.getEmptySmallLayout();
            }
            int backParentId = parentView == controller.getSmallBackLayout() ? R.id.backParentRealSmall : R.id.backParentEmptySmall;

            NativeWindowOwner window = (NativeWindowOwner) host.host;
            int port_center_margin;
            // The center margin starts at the island size for QUICK, CHARGING and standby-like
            // pages and at 0 for the rest.
            if (host.slider != Defaults.QUICK && host.slider != Defaults.CHARGING && !CornerRadiusController.isStandbyLike(host)) {
                port_center_margin = 0;
            } else {
                port_center_margin = controller.getIslandSize(window.service);
            }
            // When animating those pages: paused auto-expand with notchState 1 raises the margin
            // to at least the minimum width; otherwise, with resolveEnabled, a negative notchState
            // switches it to the circle size.
            if ((host.slider == Defaults.QUICK || host.slider == Defaults.CHARGING || CornerRadiusController.isStandbyLike(host)) && !skipAnimation) {
                if (controller.host.shouldAutoExpand() && controller.isPaused() && controller.host.notchState == 1) {
                    port_center_margin = Math.max(port_center_margin, controller.host.computeMinWidth());
                } else if (CornerRadiusController.resolveEnabled(host)) {
                    if (controller.host.notchState < 0) port_center_margin = controller.host.computeCircleSize();
                }
            }

            // RINGER recomputes from the island size; both adjustments can apply, and the circle
            // size, when taken, replaces the min-width result.
            if (host.slider == Defaults.RINGER) {
                port_center_margin = controller.getIslandSize(window.service);
                if (controller.host.shouldAutoExpand() && controller.isPaused()) {
                    if (controller.host.notchState == 1) port_center_margin = Math.max(port_center_margin, controller.host.computeMinWidth());
                }
                if (CornerRadiusController.resolveEnabled(host) && controller.host.notchState < 0) port_center_margin = controller.host.computeCircleSize();
            }
            // WEATHER computes through the weather owner's own controller and reads the landscape
            // flag from autoHideUnused, loading the setting when that is null.
            if (host.slider == Defaults.WEATHER) {
                if (skipAnimation) port_center_margin = 0;
                else {
                    ExpandedWeatherOwner owner = (ExpandedWeatherOwner) host.imgFixed;
                    IslandAnimationController controller2 = owner.displayOwner;
                    boolean landScape = false;

                    Boolean btn_color = controller2.host.autoHideUnused;
                    if (btn_color != null) {
                        landScape = btn_color.booleanValue();
                    } else {
                        landScape = controller2.loadAutoHideSetting();
                    }
                    int notification_padding = controller2.getIslandSize(owner.host.context);
                    NativeWindowOwner ownerWindow = controller2.host;

                    if (ownerWindow.shouldAutoExpand() && controller2.isPaused() && ownerWindow.notchState == 1) notification_padding = Math.max(notification_padding, ownerWindow.computeMinWidth());
                    port_center_margin = notification_padding;
                    if (landScape && ownerWindow.notchState < 0) port_center_margin = ownerWindow.computeCircleSize();
                }
            }
            // Any skipped run ends with margin 0, overriding all of the above.
            if (skipAnimation) port_center_margin = 0;
            final int margin = port_center_margin;
            // An animated weather run records the on-screen bounds of the icon inside the chosen
            // parent as startBounds, when they can be read.
            if (host.slider == Defaults.WEATHER && !skipAnimation) {
                ImageView iconView = parentView == controller.getSmallBackLayout() ? window.views.realIcon : window.views.emptyIcon;
                RectF startPosition = new RectF();
                if (DisplayUtil.getBoundsOnScreen(iconView, startPosition)) startBounds = startPosition;
            }

            // QUICK always goes through runWithCancel; other types skip the factory when the
            // controller flag is on and run the continuation, then expand.
            if (host.slider == Defaults.QUICK || !controller.isFlagEnabled()) {
                RelativeLayout finalParentView = parentView;
                runWithCancel(new NotchAnimationTask(this, finalParentView, backParentId, targetSize, skipAnimation, margin, bottomHeight), new NotchTask(this, cacheAction, finalParentView, 0));
                return;
            }
            cacheAction.run();
            if (isActive()) expand();
            return;
        }
        // Popup path: the factory gets the size and bottom height, and ModeRunnable built with 1
        // wraps the continuation.
        runWithCancel(new PopupLayoutFactory(this, targetSize, bottomHeight), new ModeRunnable(this, cacheAction, 1));
    }

    public final void presentDownload(boolean skipAnimation) {
        // Only DOWNLOAD runs may call this; any other type throws.
        if (host.slider != Defaults.DOWNLOAD) {
            throw new IllegalStateException("Actual Download operation required");
        }
        if (!skipAnimation) {
            ((MotionLayout) host.dismissTask).setTransitionListener(null);
            ResourceUtils.cancelLayoutAnimation((RelativeLayout) host.imgFlex, null);
            ((RelativeLayout) host.imgFlex).clearAnimation();
            ((RelativeLayout) host.imgFlex).setAlpha(1f);
        }
        int targetState = skipAnimation ? R.id.end : R.id.start;
        if (((MotionLayout) host.dismissTask).getCurrentState() != targetState) {
            ((MotionLayout) host.dismissTask).jumpToState(targetState);
        }
        int topMargin;
        IslandAnimationController controller = (IslandAnimationController) host.notchFixedBtn;

        // Same parent rule as the other pages, written as one expression.
        RelativeLayout parentView = skipAnimation ? controller.getEmptySmallLayout()
                : (controller.host.layoutMode == 1 && controller.host.notchState == 1 && !((NativeScene) host.btnPlus).isKeyguardLocked()) ? controller.getSmallBackLayout() : controller.getEmptySmallLayout();
        int backParentId = parentView == controller.getSmallBackLayout() ? R.id.backParentRealSmall : R.id.backParentEmptySmall;
        NativeWindowOwner window = (NativeWindowOwner) host.host;
        // The margin starts at the island size; paused auto-expand with notchState 1 raises it to
        // at least the minimum width, else a negative notchState with resolveEnabled uses the
        // circle size.
        topMargin = controller.getIslandSize(window.service);

        if (controller.host.shouldAutoExpand() && controller.isPaused() && controller.host.notchState == 1) {
            topMargin = Math.max(topMargin, controller.host.computeMinWidth());
        } else if (CornerRadiusController.resolveEnabled(host)) {
            if (controller.host.notchState < 0) topMargin = controller.host.computeCircleSize();
        }

        // With the flag on, an animated run first shows the expanded slot, then expand runs
        // without a layout factory.
        if (controller.isFlagEnabled()) {
            if (!skipAnimation) window.visibilityOwner.setExpandedVisibility(((Defaults) host.slider).slot, View.VISIBLE);
            expand();
        } else {
            // A skipped run passes 0 as the initial margin; NotchTask gets no continuation here.
            final int initialStateId = skipAnimation ? 0 : topMargin;
            RelativeLayout finalParentView = parentView;
            DownloadLayoutCreator taskFactory = new DownloadLayoutCreator(this, finalParentView, backParentId, skipAnimation, initialStateId);
            NotchTask runnable = new NotchTask(this, null, finalParentView, 0);
            runWithCancel(taskFactory, runnable);
        }
    }

    public final void presentFaceCache(boolean collapsed, Runnable completion, int cacheSize) {
        Objects.requireNonNull(completion, "Face cache continuation");
        FaceUnlockController scene = (FaceUnlockController) host.imgFixed;
        if (!collapsed) {
            ((MotionLayout) host.dismissTask).setTransitionListener(null);
            ResourceUtils.cancelLayoutAnimation((RelativeLayout) host.imgFlex, null);
            ((RelativeLayout) host.imgFlex).clearAnimation();
            ((RelativeLayout) host.imgFlex).setAlpha(1f);
        }

        // collapsed jumps to end and otherwise to start, the same mapping transition uses for
        // skipAnimation.
        int targetStateId = collapsed ? R.id.end : R.id.start;
        if (((MotionLayout) host.dismissTask).getCurrentState() != targetStateId) {
            ((MotionLayout) host.dismissTask).jumpToState(targetStateId);
        }
        IslandAnimationController controller = (IslandAnimationController) host.notchFixedBtn;
        int backParentId = 0;
        // Same parent rule as transition; backParentId then follows the chosen parent.
        RelativeLayout parentView = collapsed ? controller.getEmptySmallLayout()
                : (controller.host.layoutMode == 1 && controller.host.notchState == 1 && !((NativeScene) host.btnPlus).isKeyguardLocked()) ? controller.getSmallBackLayout() : controller.getEmptySmallLayout();
        if (parentView == controller.getSmallBackLayout()) backParentId = R.id.backParentRealSmall;
        else backParentId = R.id.backParentEmptySmall;
        if (controller.isFlagEnabled()) {
            completion.run();
            if (isActive()) expand();
            return;
        }

        int widthId = 0;
        if (scene.bigAnimation) widthId = R.dimen._95sdp;
        else widthId = R.dimen._75sdp;

        // Custom width setting shrinks the big view by up to 20sdp.
        if (!scene.host.sizing.isReady()) {
            SharedPreferences prefs = (SharedPreferences) scene.host.prefs.secondary;
            // Reads the stored percentage, default 100. resistance = progress / 100 * -20 + 25,
            // truncated to int: 100 gives 5, so a big view becomes _90sdp; 0 gives 25, so _70sdp;
            // 33 gives 18.4, so _77sdp.
            int progress = prefs.getInt("key_big_view_width_extra", 100);
            float resistance = (float) progress / 100f * -20f + 25f;
            int bigDp = scene.bigAnimation ? 95 : 75;
            int widthDp = bigDp - (int) resistance;
            String res_name = "_" + widthDp + "sdp";
            Context context = scene.host.context;
            int identifier = context.getResources().getIdentifier(res_name, "dimen", context.getPackageName());
            // getIdentifier returns 0 when no such dimen exists, and the default width id is then
            // kept.
            if (identifier != 0) widthId = identifier;
        }
        RelativeLayout finalParentView = parentView;
        // cacheSize goes through to the animation task; transition passes 0 for a skipped face
        // run.
        NotchAnimationTask notchAnimationTask = new NotchAnimationTask(this, finalParentView, backParentId, scene, widthId, collapsed, cacheSize);
        NotchTask notchTask = new NotchTask(this, completion, finalParentView, 5);
        runWithCancel(notchAnimationTask, notchTask);
    }

    public final void reportFailure(Exception designator) {
        // First call wins; collapse passes null as the exception when it finishes the run.
        if (failureReported) return;
        failureReported = true;
        listener.onResult(null, designator);
    }

    public final void runWhenStable(Runnable action) {
        // Without resolveEnabled the action runs directly through runSafely; a null action means
        // nothing runs.
        if (!CornerRadiusController.resolveEnabled(host)) {
            if (action != null) runSafely(action);
            return;
        }
        IslandAnimationController controller = (IslandAnimationController) host.notchFixedBtn;
        // The render path runs unless the controller is paused, or it is rotated at 90 or 270
        // degrees with notchState below 0 and a cutout; in those cases the action runs directly.
        if (!controller.isPaused() && (!controller.isRotated() || (controller.getRotationAngle() != 90 && controller.getRotationAngle() != 270)
                || controller.host.notchState >= 0 || !controller.hasCutout())) {
            MyAccesibilityService service = ((NativeWindowOwner) host.host).service;
            // Applies the target layout first, then creates the renderer whose completion runs the
            // action through ModeRunnable built with 2; the renderer follows the keep-or-cancel
            // rule of runWithCancel.
            controller.sceneOwner.transition.applyTargetLayout(service, 6, null, false);
            Objects.requireNonNull(controller);
            ModeRunnable adapter = new ModeRunnable(this, action, 2);
            TaskCompletionCallback callback = new TaskCompletionCallback(this, 6, adapter);
            ActionState continuation = controller.createRenderer(callback);
            if (isActive()) {
                pendingCancels.add(continuation);
                return;
            }
            continuation.cancel();
            return;
        }
        if (action != null) runSafely(action);
    }

    public final int computeTargetSize(boolean landScape) {
        IslandAnimationController controller = (IslandAnimationController) host.notchFixedBtn;
        int orientation = controller.getIslandSize(((NativeWindowOwner) host.host).service);

        // Example: island size 60 while paused with auto-expand and notchState 1 returns max(60,
        // minimum width); otherwise landscape with notchState -1 returns the circle size, and
        // anything else returns 60.
        if (controller.host.shouldAutoExpand() && controller.isPaused()) {
            if (controller.host.notchState == 1) return Math.max(orientation, controller.host.computeMinWidth());
        }

        if (!landScape) return orientation;
        if (controller.host.notchState < 0) return controller.host.computeCircleSize();
        return orientation;
    }

    public final void fadeOut(long duration) {
        // Cancels the current imgFlex animation and fades it to 0; StateRunnable built with 8 runs
        // when the fade ends.
        ResourceUtils.cancelLayoutAnimation((RelativeLayout) host.imgFlex, null);
        ((RelativeLayout) host.imgFlex).animate().alpha(0f).setDuration(duration).setInterpolator(new AccelerateInterpolator2(1)).withEndAction(new StateRunnable(this, 8)).start();
    }

    public final void handleFailure(Exception reason) {
        // A music run with a handoff is cancelled instead, so the listener gets a
        // CancellationException rather than this reason.
        if (host.slider == Defaults.MUSIC && musicTask != null) {
            cancel();
            return;
        }
        // The episode sees "failed:" plus the exception's toString, e.g.
        // "failed:java.lang.IllegalStateException: x".
        String result = "failed:" + reason;
        PolicyContinuation episode = (PolicyContinuation) host.imgFixed;
        episode.onError(result);
        releaseAll(reason);
        // Views are hidden only if the episode is still active after teardown and suppressHide is
        // off.
        if (!episode.isActive() || suppressHide) return;
        ((RelativeLayout) host.imgFlex).setVisibility(View.GONE);
        host.btnMinus.setVisibility(View.GONE);
        ((NativeWindowOwner) host.host).visibilityOwner.setExpandedVisibility(((Defaults) host.slider).slot, View.GONE);
        ((IslandAnimationController) host.notchFixedBtn).hideIfEmpty();
    }

    public final void handleRuntimeFailure(RuntimeException reason) {
        // Non-weather, inactive or detached runs just release, unless already cancelled or
        // reported. For an active attached weather run, a cancellation cancels the run and any
        // other exception releases it and may retry.
        if (host.slider != Defaults.WEATHER || !isActive() || !isAttached()) {
            if (cancelled || failureReported) return;
            releaseAll(reason);
        } else if (reason instanceof CancellationException) {
            cancel();
        } else {
            // The generation to match is one past the timeout read now; after onError and
            // releaseAll, a retry happens only if isStillCurrent holds for it, checked again after
            // the scene is disabled.
            long runGeneration = ((PolicyContinuation) host.imgFixed).getTimeout() + 1L;
            // Only the simple class name goes to onError, e.g. "failed:IllegalStateException".
            String message = "failed:".concat(reason.getClass().getSimpleName());
            ((PolicyContinuation) host.imgFixed).onError(message);
            releaseAll(reason);
            if (!isStillCurrent(runGeneration)) return;
            ((IslandAnimationController) host.notchFixedBtn).setSceneEnabled(false);
            if (!isStillCurrent(runGeneration)) return;
            ((NativeScene) host.btnPlus).retryPresentation();
        }
    }

    public final void collapse(Object notificationExtras, MotionLayout motionLayout, int targetProgress) {
        // Ends a non-live run normally: it unposts the watchdog, fades the island out over 20 ms,
        // re-enables the scene, clears suppressLottie and restricted, then reports "collapsed" and
        // releases the MotionLayout binding and listener.
        if (watchdog != null) ((Handler) host.prefsStore).removeCallbacks(watchdog);
        IslandAnimationController controller = (IslandAnimationController) host.notchFixedBtn;
        NativeScene island = (NativeScene) host.btnPlus;
        RelativeLayout map = controller.getMapLayout();
        if (map != null && controller.getMapLayout().getVisibility() == View.VISIBLE) {
            island.shortcutOwner.getClass();
        }
        fadeOut(20);
        controller.setSceneEnabled(true);
        MusicScene music = (MusicScene) host.imgFixed;
        music.suppressLottie = false;
        music.scene.layoutOwner.refreshIsland(false);
        island.restricted = false;
        ((PolicyContinuation) host.imgFixed).onError("collapsed");
        controller.unbindMotionLayout((MotionLayout) host.dismissTask, this);
        ((MotionLayout) host.dismissTask).setTransitionListener(null);
        ViewStateTracker.onViewDetached(targetProgress, motionLayout, notificationExtras);
        // Unlike releaseAll, collapse neither sets cancelled nor cancels tasks; the listener gets
        // a null exception.
        reportFailure(null);
    }

    // Resets every other visible island layout before this one takes over.
    public final void restoreOtherViews() {
        int[] islandIds = ResourceUtils.copyIdPrefix(29);

        int index = 0;
        int count = islandIds.length;
        while (index < count) {
            int islandId = islandIds[index];
            // Each id from copyIdPrefix gets its page spec from the controller.
            NotchSettings restore = ((IslandAnimationController) host.notchFixedBtn).createPageSpec(islandId);

            // Ids 1, 2, 23, 24 and 25 are always checked; other ids only when the spec's secondary
            // supplier returns non-zero.
            if (islandId == 1 || islandId == 2 || islandId == 23 || islandId == 24 || islandId == 25
                    || ((IntSupplier) restore.secondary).getAsInt() != 0) {
                View hideNow = (View) restore.holder;
                // Only a page whose holder view is VISIBLE and whose MotionLayout differs from
                // this run's is reset and restored.
                if (hideNow != null && hideNow.getVisibility() == View.VISIBLE) {
                    MotionLayout motionLayout = (MotionLayout) host.dismissTask;
                    MotionLayout motionLayout2 = (MotionLayout) restore.primary;

                    if (motionLayout2 != motionLayout) {
                        Runnable restoreFace = (Runnable) restore.tertiary;
                        // Id 13 also needs its MotionLayout present and visible; for other ids
                        // resetLayout ignores a null layout, but the spec's restore runnable still
                        // runs.
                        if (islandId != 13) {
                            resetLayout(motionLayout2);
                            restoreFace.run();
                        } else if (motionLayout2 != null && motionLayout2.getVisibility() == View.VISIBLE) {
                            resetLayout(motionLayout2);
                            restoreFace.run();
                        }
                    }
                }
            }
            ++index;
        }
    }

    public final void hideLayers() {
        NativeWindowOwner window = (NativeWindowOwner) host.host;
        // Hides both collapsed layers and the keyguard state and resets layoutMode to 0, then
        // hides and shifts the return views by the notch position the controller computes.
        window.views.emptyCollapsedLayout.setVisibility(View.INVISIBLE);
        window.setKeyguardState(View.INVISIBLE);
        window.views.realCollapsedLayout.setAlpha(0f);
        window.layoutMode = 0;
        window.views.roundedCollapsedLayout.setVisibility(View.GONE);
        ((NativeScene) host.btnPlus).getClass();
        hideAndTranslate(((IslandAnimationController) host.notchFixedBtn).computeNotchPosition());
    }

    public final void expand() {
        String islandName = ((Defaults) host.slider).label;
        MotionLayout motionLayout = (MotionLayout) host.dismissTask;
        if (motionLayout != null) {
            int currentState = motionLayout.getCurrentState();
        }

        MotionLayout motionLayout2 = (MotionLayout) host.dismissTask;
        if (motionLayout2 != null) {
            float progress = motionLayout2.getProgress();
        }

        // Captures the small page view and its visibility for non-live runs, or the expanded-slot
        // visibility for live ones; activeView later returns the captured view.
        if (host.isRecordingPage()) {
            if (liveSource) {
                liveFaceOffsetY = ((NativeWindowOwner) host.host).visibilityOwner.expandedSlot(((Defaults) host.slider).slot).visibility;
            } else {
                RecordingPage sceneFull = (RecordingPage) host.imgFixed;
                faceOffsetX = sceneFull.host.state.smallSlot(sceneFull.stateHolder.transitionType).view;
                sceneFull = (RecordingPage) host.imgFixed;
                faceOffsetY = sceneFull.host.state.smallSlot(sceneFull.stateHolder.transitionType).visibility;
            }
        }
        if (host.isClockPage()) {
            if (liveSource) {
                liveClockOffsetY = ((NativeWindowOwner) host.host).visibilityOwner.expandedSlot(((Defaults) host.slider).slot).visibility;
            } else {
                ClockPageController sceneFull2 = (ClockPageController) host.imgFixed;
                clockOffsetX = sceneFull2.host.state.smallSlot(sceneFull2.pageKind.notchLayoutType).view;
                sceneFull2 = (ClockPageController) host.imgFixed;
                clockOffsetY = sceneFull2.host.state.smallSlot(sceneFull2.pageKind.notchLayoutType).visibility;
            }
        }
        if (host.slider == Defaults.WEATHER) {
            // Live weather calls prepareOpen instead of capturing values.
            if (liveSource) {
                ((ExpandedWeatherOwner) host.imgFixed).prepareOpen();
            } else {
                weatherView = ((ExpandedWeatherOwner) host.imgFixed).getSmallView();
                weatherOffsetY = ((ExpandedWeatherOwner) host.imgFixed).host.state.smallSlot(NotchLayoutType.WEATHER).visibility;
            }
        }

        if (host.slider == Defaults.MUSIC) {
            if (liveSource) {
                liveMusicOffsetY = ((NativeWindowOwner) host.host).visibilityOwner.expandedSlot(LayoutType.MUSIC).visibility;
            } else {
                musicOffsetX = ((MusicScene) host.imgFixed).scene.state.smallSlot(NotchLayoutType.MUSIC).view;
                musicOffsetY = ((MusicScene) host.imgFixed).scene.state.smallSlot(NotchLayoutType.MUSIC).visibility;
                // musicStopped records whether the scene has no current media sessions.
                musicStopped = ((MusicScene) host.imgFixed).scene.mediaSessions.current.size() == 0;
            }
        }

        if (host.slider == Defaults.DOWNLOAD && !liveSource) {
            downloadOffsetX = ((DownloadIslandController) host.imgFixed).host.state.smallSlot(NotchLayoutType.DOWNLOAD_UPLOAD).view;
            downloadOffsetY = ((DownloadIslandController) host.imgFixed).host.state.smallSlot(NotchLayoutType.DOWNLOAD_UPLOAD).visibility;
        }
        ((IslandAnimationController) host.notchFixedBtn).bindLayout((MotionLayout) host.dismissTask, this);
        RectF coordinates;
        // Live runs take bounds from SiriSettings. Non-live runs copy savedBounds only when
        // savedKey matches this type's label, so a different island's bounds are never reused.
        if (liveSource) {
            coordinates = SiriSettings.consumePendingRect(((Defaults) host.slider).label);
        } else {
            String label = ((Defaults) host.slider).label;
            if (SiriSettings.consumedRect != null && label.equals(SiriSettings.consumedSource)) {
                coordinates = new RectF(SiriSettings.consumedRect);
            } else {
                coordinates = null;
            }
        }
        pendingBounds = coordinates;
        // For live weather the consumed bounds are also copied into startBounds, which later keeps
        // the watchdog from being armed.
        if (liveSource && host.slider == Defaults.WEATHER && pendingBounds != null) {
            startBounds = new RectF(pendingBounds);
        }
        NativeScene island = (NativeScene) host.btnPlus;
        IslandAnimationController controller = (IslandAnimationController) host.notchFixedBtn;
        NativeWindowOwner window = (NativeWindowOwner) host.host;
        // Live weather shows the island only when the weather owner is active and has a content
        // presenter; faceReady records the answer and gates the later steps.
        if (liveSource && host.slider == Defaults.WEATHER) {
            if (controller.isReady()) {
                ((RelativeLayout) host.imgFlex).setTranslationX(0f);
                ((RelativeLayout) host.imgFlex).setTranslationY(0f);
            }
            int invisibleCount = controller.host.notchState;
            island.shortcutOwner.getClass();
            ViewStateTracker.refreshView((MotionLayout) host.dismissTask);
            ExpandedWeatherOwner owner = (ExpandedWeatherOwner) host.imgFixed;
            boolean hasContent;
            if ((owner.isActive() ? owner.contentPresenter : null) != null) {
                hasContent = true;
            } else {
                hasContent = false;
            }
            faceReady = hasContent;
            if (hasContent) {
                island.shortcutOwner.lastShownAt = SystemClock.elapsedRealtime();
                restoreOtherViews();
                ((RelativeLayout) host.imgFlex).setVisibility(View.VISIBLE);
                window.visibilityOwner.setExpandedVisibility(((Defaults) host.slider).slot, View.VISIBLE);
                window.setKeyguardState(View.VISIBLE);
                String sessionName = ((Defaults) host.slider).label;
                // The button is reset to alpha 0 so fadeIn can bring it in; the transition then
                // plays start to end over 300 ms from progress 0 and the episode is told
                // "expanding".
                ResourceUtils.cancelViewAnimation(host.btnMinus, null);
                host.btnMinus.setAlpha(0f);
                host.btnMinus.setVisibility(View.VISIBLE);
                ((MotionLayout) host.dismissTask).setTransition(R.id.start, R.id.end);
                island.shortcutOwner.getClass();
                ((MotionLayout) host.dismissTask).setProgress(0f);
                ((MotionLayout) host.dismissTask).setTransitionDuration(300);
                ((PolicyContinuation) host.imgFixed).onError("expanding");
            }
        } else {
            // Other live runs show the island without the content check, after restoreOtherViews
            // resets the other visible pages.
            if (liveSource) {
                restoreOtherViews();
                if (controller.isReady()) {
                    ((RelativeLayout) host.imgFlex).setTranslationX(0f);
                    ((RelativeLayout) host.imgFlex).setTranslationY(0f);
                }
                ((RelativeLayout) host.imgFlex).setVisibility(View.VISIBLE);
                window.visibilityOwner.setExpandedVisibility(((Defaults) host.slider).slot, View.VISIBLE);
                window.setKeyguardState(View.VISIBLE);
                window.getClass();
                island.shortcutOwner.getClass();
                island.shortcutOwner.lastShownAt = SystemClock.elapsedRealtime();
                ViewStateTracker.refreshView((MotionLayout) host.dismissTask);
                ((MotionLayout) host.dismissTask).setTransition(R.id.start, R.id.end);
                island.shortcutOwner.getClass();
                ((MotionLayout) host.dismissTask).setProgress(0f);
                ((MotionLayout) host.dismissTask).setTransitionDuration(300);
                ((PolicyContinuation) host.imgFixed).onError("expanding");
            } else {
                // Non-live runs collapse: tracking stops, the island is marked restricted, the
                // controller hides if empty and releases, and the button fades to 0 over 100 ms
                // while the transition plays end to start over 250 ms.
                ViewStateTracker.stopTracking((MotionLayout) host.dismissTask);
                island.restricted = true;
                island.shortcutOwner.lastCollapsedAt = SystemClock.elapsedRealtime();
                controller.hideIfEmpty();
                controller.release();
                ResourceUtils.cancelViewAnimation(host.btnMinus, null);
                if (host.slider == Defaults.WEATHER || host.slider == Defaults.MUSIC || host.slider == Defaults.DOWNLOAD
                        || host.slider == Defaults.FACE || host.isClockPage() || host.isRecordingPage() || CornerRadiusController.isStandbyLike(host)) {
                    // View.animate returns the same ViewPropertyAnimator, so this end action
                    // belongs to the fade started below.
                    host.btnMinus.animate().withEndAction(new StateRunnable(this, 3));
                }
                ViewPropertyAnimator animator = host.btnMinus.animate().alpha(0f);
                island.shortcutOwner.getClass();
                animator.setDuration(100).start();
                ((MotionLayout) host.dismissTask).setTransition(R.id.end, R.id.start);
                island.shortcutOwner.getClass();
                ((MotionLayout) host.dismissTask).setProgress(0f);
                ((MotionLayout) host.dismissTask).setTransitionDuration(250);

                ((PolicyContinuation) host.imgFixed).onError("collapsing");
            }
        }

        transitionListener = new IslandMotionListener(this);

        if ((host.slider == Defaults.WEATHER || host.slider == Defaults.MUSIC || host.slider == Defaults.DOWNLOAD
                || host.slider == Defaults.FACE || host.isClockPage() || host.isRecordingPage() || CornerRadiusController.isStandbyLike(host)) && !liveSource) {
            // Only non-live runs of the listed types register the listener with ViewStateTracker;
            // releaseAll removes it from pendingByTarget either way.
            ViewStateTracker.trackView(transitionListener, (MotionLayout) host.dismissTask);
        }

        ((MotionLayout) host.dismissTask).setTransitionListener(transitionListener);

        if (host.slider != Defaults.WEATHER || !liveSource || faceReady) {
            // StateRunnable built with 4 is posted on the MotionLayout with no delay and recorded
            // for releaseAll; a live weather run without content skips it.
            postDelayedGuarded((MotionLayout) host.dismissTask, 0L, new StateRunnable(this, 4));
        }
        // No watchdog for a live weather run without content or with startBounds, or for any live
        // run with pending bounds; e.g. a live MUSIC run with consumed bounds arms none, while a
        // non-live run always arms one.
        if ((host.slider != Defaults.WEATHER || !liveSource || faceReady)
                && (host.slider != Defaults.WEATHER || !liveSource || startBounds == null)
                && (!liveSource || pendingBounds == null)) {
            armWatchdog();
        }

        // Starts the live weather opening on the owner under this sessionId; a pendingAnimator
        // still held from before makes this throw.
        if (liveSource && host.slider == Defaults.WEATHER) {
            weatherTaskActive = true;
            ExpandedWeatherOwner owner = (ExpandedWeatherOwner) host.imgFixed;
            long run_gen = sessionId;
            owner.getClass();
            ExpandedWeatherOwner.assertMainThread();
            if (owner.pendingAnimator != null) {
                throw new IllegalStateException("Previous weather g2 task remains owned");
            }

            owner.sessionId = run_gen;
            SafetyCheck first = new SafetyCheck(1, run_gen, owner);
            FutureCallback second = new FutureCallback(owner, run_gen, 1);
            owner.pendingAnimator = new MainThreadCancellable((NativeScene) owner.host, first, second);
            owner.pendingAnimator.runSafely();
            return;
        }

        // Live music stores this sessionId as lastGen, the value releaseAll compares before
        // cancelling pendingAction.
        if (liveSource && host.slider == Defaults.MUSIC) {
            musicTaskActive = true;
            MusicScene g2Impl = (MusicScene) host.imgFixed;
            long run_gen = sessionId;
            g2Impl.getClass();
            MusicScene.checkMainThread();
            g2Impl.lastGen = run_gen;
            GateCondition first = new GateCondition(g2Impl, run_gen, 2);
            DeferredStart second = new DeferredStart(g2Impl, run_gen, 0);
            MainThreadCancellable opening = new MainThreadCancellable((NativeScene) g2Impl.scene, first, second);
            g2Impl.pendingAction = opening;
            opening.runSafely();
            return;
        }

        // Live CHARGING and RINGER just notify the episode; DOWNLOAD and FACE run the episode step
        // through runWhenStable.
        if (liveSource && (host.slider == Defaults.CHARGING || host.slider == Defaults.RINGER)) {
            ((PolicyContinuation) host.imgFixed).onSourceOpening();
            return;
        }
        if (liveSource && (host.slider == Defaults.DOWNLOAD || host.slider == Defaults.FACE)) {
            PolicyContinuation episode = (PolicyContinuation) host.imgFixed;
            Objects.requireNonNull(episode);
            runWhenStable(new EpisodeRunnable(episode, 0));
            return;
        }
        if (liveSource) {
            // Any other live type runs StateRunnable built with 5 through runWhenStable; QUICK
            // passes null, so no extra action is given.
            runWhenStable(host.slider != Defaults.QUICK ? new StateRunnable(this, 5) : null);
            return;
        }
        // Non-live runs of these page types finish by telling the episode onReturn.
        if (host.slider == Defaults.CHARGING || host.slider == Defaults.RINGER || host.slider == Defaults.WEATHER
                || host.slider == Defaults.MUSIC || host.slider == Defaults.DOWNLOAD || host.slider == Defaults.FACE
                || host.isClockPage() || host.isRecordingPage() || CornerRadiusController.isStandbyLike(host)) {
            ((PolicyContinuation) host.imgFixed).onReturn();
        }
    }

    public final void armWatchdog() {
        long delayMillis = 2000L;

        IslandAnimationController controller = (IslandAnimationController) host.notchFixedBtn;
        Handler handler = controller.sharedState.callbackHandler;
        Runnable pendingRunnable = controller.sharedState.callbackRunnable;

        // Live non-ringer runs first unpost the controller's current callback, then register this
        // watchdog in its place; releaseAll checks that registration before clearing it.
        if (liveSource && host.slider != Defaults.RINGER && handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        long startTime = SystemClock.elapsedRealtime();
        // The start time comes from elapsedRealtime, which keeps counting through deep sleep.
        watchdog = new DispatchTask3(3, startTime, this);
        Handler mainHandler = (Handler) host.prefsStore;

        if (liveSource && host.slider != Defaults.RINGER) {
            controller.setCallbacks(mainHandler, watchdog);
        }
        // postDelayed returns false when the handler's looper is exiting; the run then throws
        // "<label> watchdog rejected".
        if (!mainHandler.postDelayed(watchdog, delayMillis)) {
            String nameKey = ((Defaults) host.slider).label;
            throw new IllegalStateException(nameKey.concat(" watchdog rejected"));
        }
    }

    public final void applyCornerRadius(int actualLandscapeRadius, int defaultLandscapeRadius) {
        CardView cardView = (CardView) ((MusicScene) host.imgFixed).layout.findViewById(R.id.cardLeftBigIconParentMusic);
        // Nothing changes when the music layout has no card with that id.
        if (cardView != null) {
            // key_rotation_enable, default true, picks actualLandscapeRadius and false picks
            // defaultLandscapeRadius; getDimensionPixelSize yields pixels, which
            // geometry.scaleRounded then scales.
            boolean isEnable = ((MusicScene) host.imgFixed).scene.getPrefBoolean("key_rotation_enable", true);
            int rotationRadiusDp = ((NativeWindowOwner) host.host).service.getResources()
                    .getDimensionPixelSize(!isEnable ? defaultLandscapeRadius : actualLandscapeRadius);
            float finalRadius = ((IslandAnimationController) host.notchFixedBtn).geometry.scaleRounded(rotationRadiusDp);
            cardView.setRadius(finalRadius);
        }
    }

    public final boolean isAttached() {
        MotionLayout sceneRoot = (MotionLayout) this.host.dismissTask;
        // Attached means the MotionLayout exists and its owner entry points at this very object.
        return sceneRoot != null && ((NativeScene) this.host.btnPlus).shortcutOwner.ownerByLayout.get(sceneRoot) == this;
    }

    public final boolean isActive() {
        PolicyContinuation episode = (PolicyContinuation) host.imgFixed;
        // All four must hold: not cancelled, episode active, episode owned by this run and timeout
        // unchanged since construction.
        return !cancelled && episode.isActive() && episode.onChargingResult(this) && sessionId == episode.getTimeout();
    }

    public final boolean isDeferrable() {
        // True only for non-live WEATHER or QUICK runs.
        return !liveSource && (host.slider == Defaults.WEATHER || host.slider == Defaults.QUICK);
    }

    /** The small page view expand() captured for this run's type (non-live runs only), or null. */
    public final View activeView() {
        if (host.isRecordingPage()) return faceOffsetX;
        if (host.isClockPage()) return clockOffsetX;
        if (host.slider == Defaults.WEATHER) return weatherView;
        if (host.slider == Defaults.MUSIC) return musicOffsetX;
        if (host.slider == Defaults.DOWNLOAD) return downloadOffsetX;
        return null;
    }

    public final void postDelayedGuarded(View view, long delayMillis, Runnable action) {
        // The wrapper is listed before posting so releaseAll can remove it; a null view posts on
        // the host.prefsStore handler, and a rejected post throws "<label> native post rejected".
        PostedAction runnable = new PostedAction(this, view, action);
        scheduledRunnables.add(runnable);
        if ((view == null) ? !((Handler) host.prefsStore).postDelayed(runnable, delayMillis) : !view.postDelayed(runnable, delayMillis)) {
            String error = ((Defaults) host.slider).label;
            throw new IllegalStateException(error.concat(" native post rejected"));
        }
    }

    public final void prepareStandby(Runnable completion) {
        // Weather, clock, recording and standby-like pages go to prepareStandbyNow; QUICK is
        // handled here; any other type throws.
        if (host.slider != Defaults.WEATHER && !host.isClockPage() && !host.isRecordingPage() && !CornerRadiusController.isStandbyLike(host)) {
            if (host.slider != Defaults.QUICK) throw new IllegalStateException("UNBOUND Standby d1.p1 preparation");
            IslandAnimationController controller = (IslandAnimationController) host.notchFixedBtn;

            // If the controller is neither paused nor flagged, completion runs at once, directly
            // rather than through runSafely.
            if (!controller.isPaused() && !controller.isFlagEnabled()) {
                completion.run();
                return;
            }
            NativeScene island = (NativeScene) host.btnPlus;
            island.shortcutOwner.lastCollapsedAt = SystemClock.elapsedRealtime();
            NativeWindowOwner state = (NativeWindowOwner) host.host;

            // Captures the island size and a density-adjusted size, clears loading on both icons,
            // resets orientation, hides the rounded collapsed layout and shifts the return views
            // before a background IndexedCallable feeds SizeAnimator2 built with 1.
            int orientation = controller.getIslandSize(state.service);
            MyAccesibilityService service = state.service;
            int targetSize = controller.geometry.computeDensityAdjusted();
            CornerRadiusController.clearLoading(state.views.realIcon);
            CornerRadiusController.clearLoading(state.views.emptyIcon);
            state.setOrientation(0);
            state.views.roundedCollapsedLayout.setVisibility(View.GONE);
            island.getClass();
            hideAndTranslate(controller.getNotchOffset());
            submitTask(new IndexedCallable(controller, 1), new SizeAnimator2(this, targetSize, orientation, completion, 1));
            return;
        }

        prepareStandbyNow(completion);
    }

    public final void prepareStandbyNow(Runnable completion) {
        // Main thread only and never for QUICK; an inactive run returns without running
        // completion.
        CornerRadiusController.requireMain();

        if (host.slider == Defaults.QUICK) {
            throw new IllegalStateException("Quick uses its existing prepareSmall");
        }
        if (!isActive()) return;
        IslandAnimationController controller = (IslandAnimationController) host.notchFixedBtn;

        // Neither paused nor flagged: completion runs through runSafely, so a throw goes to
        // handleFailure.
        if (!controller.isPaused() && !controller.isFlagEnabled()) {
            runSafely(completion);
            return;
        }
        NativeScene island = (NativeScene) host.btnPlus;
        island.shortcutOwner.lastCollapsedAt = SystemClock.elapsedRealtime();
        NativeWindowOwner state = (NativeWindowOwner) host.host;

        int orientation = controller.getIslandSize(state.service);
        // Icons are cleared only on a locked keyguard, unlike the QUICK path, and the run is
        // rechecked after each step that touches views.
        if (island.isKeyguardLocked()) {
            CornerRadiusController.clearLoading(state.views.realIcon);
            if (!isActive()) return;
            CornerRadiusController.clearLoading(state.views.emptyIcon);
            if (!isActive()) return;
        }

        state.setOrientation(0);
        state.views.roundedCollapsedLayout.setVisibility(View.GONE);
        island.getClass();
        hideAndTranslate(controller.getNotchOffset());
        if (!isActive()) return;
        MyAccesibilityService service = state.service;
        int targetSize = controller.geometry.computeDensityAdjusted();

        IndexedCallable task = new IndexedCallable(controller, 1);
        // SizeAnimator2 built with 0 receives the background result together with the sizes
        // measured above.
        SizeAnimator2 fallback = new SizeAnimator2(this, targetSize, orientation, completion, 0);
        submitTask(task, fallback);
    }

    public final void onWeatherGone() {
        // goneHandled makes this run once; the episode hears "collapsed" if a result was already
        // reported, else "gone-awaiting-start".
        if (!goneHandled) {
            goneHandled = true;
            ((PolicyContinuation) host.imgFixed).onError(failureReported ? "collapsed" : "gone-awaiting-start");
            ExpandedWeatherOwner weatherOwner = (ExpandedWeatherOwner) host.imgFixed;
            weatherOwner.getClass();
            ExpandedWeatherOwner.assertMainThread();
            View view = weatherOwner.rootLayout;
            // The weather root layout must exist and be GONE, otherwise this throws.
            if (view == null || view.getVisibility() != View.GONE) {
                throw new IllegalStateException("Actual weather GONE required");
            }

            // hideRequested is set, and content is detached right away only while the owner is
            // preparing.
            weatherOwner.hideRequested = true;
            if (weatherOwner.preparing) weatherOwner.detachContent();
        }
    }
}
