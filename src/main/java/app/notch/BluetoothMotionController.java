/*
 * Drives one Bluetooth expand or collapse animation of the notch island and tracks everything it
 * schedules so it can all be torn down. start works out a target height, first loading the
 * auto-hide setting on the scene's single-thread executor if needed, then showLayout either runs a
 * MotionLayout transition directly or builds a layout load through AnimationBuilder. Posted
 * runnables go into watchdogs and cancellable jobs into pending. release removes or cancels all of
 * them, unbinds the layout and reports through complete, whose callback fires at most once.
 * isCurrent stops stale work after a close, a cancel, or a newer session or motion.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

public final class BluetoothMotionController implements Cancelable {
    public final ArtworkMotionController host;
    /**
     * Session generation captured at construction; isCurrent compares it to detect a newer
     * session.
     */
    public final long startId;
    /**
     * Session lastRefreshTime captured at construction, compared the same way in isCurrent.
     */
    public final long startGeneration;
    /**
     * Cancelable jobs (layout loads, async tasks, main-thread tasks) that release cancels one by
     * one.
     */
    public final ArrayList pending;
    /**
     * Runnables posted to a view or to the main handler; release removes each one from wherever it
     * was posted.
     */
    public final ArrayList watchdogs;
    /**
     * Key under which this controller must still be registered in host.motions for isCurrent to
     * hold.
     */
    public final BluetoothStep type;
    public final boolean fullscreen;
    public final ResultCallback12 callback;
    public FlexibleRelativeLayout notchLayout;
    public View animatedView;
    public MotionLayout motionLayout;
    public ResidentInputHandler transitionListener;
    /**
     * Set once by release; after that isCurrent is false and further release calls do nothing.
     */
    public boolean cancelled;
    /**
     * Guards complete so the callback is invoked at most once.
     */
    public boolean completed;

    public BluetoothMotionController(ArtworkMotionController host, boolean fullscreen, ResultCallback12 callback) {
        this.host = host;
        BluetoothSession session = (BluetoothSession) host.callbacks;
        this.startId = session.generation;
        this.startGeneration = session.lastRefreshTime;
        this.pending = new ArrayList();
        this.watchdogs = new ArrayList();
        this.type = BluetoothStep.BLUETOOTH;
        this.fullscreen = fullscreen;
        this.callback = callback;
    }

    public final void start() {
        int height;
        if (!this.fullscreen) {
            // A collapse passes height 0 to showLayout.
            height = 0;
        } else {
            IslandAnimationController targets = (IslandAnimationController) this.host.targets;
            Boolean autoHide = targets.host.autoHideUnused;
            if (autoHide != null) {
                height = this.computeHeight(autoHide.booleanValue());
            } else {
                Callable loader = new IndexedCallable(targets, 1);
                CallbackDispatcher onLoaded = new CallbackDispatcher(this, 0);
                this.runAsync(loader, onLoaded);
                return;
            }
        }

        this.showLayout(height);
    }

    public final void showLayout(int height) {
        boolean fullscreen = this.fullscreen;
        ArtworkMotionController host = this.host;
        IslandAnimationController targets = (IslandAnimationController) host.targets;
        RelativeLayout layout;
        if (!fullscreen) {
            layout = targets.getEmptySmallLayout();
        } else if (targets.host.layoutMode == 1 && targets.host.orientationState == 1 && !SizeAnimator.hasActiveAnimation()) {
            layout = targets.getSmallBackLayout();
        } else {
            layout = targets.getEmptySmallLayout();
        }

        int backParentId;
        // The back-parent id must follow the layout picked above.
        if (layout == targets.getSmallBackLayout()) {
            backParentId = R.id.backParentRealSmall;
        } else {
            backParentId = R.id.backParentEmptySmall;
        }

        // With the flag on, the expanded Bluetooth visibility is set directly (0 for fullscreen, 8
        // otherwise) and the transition runs at once; otherwise the builder below takes over.
        if (targets.isFlagEnabled()) {
            ViewVisibilityOwner state = ((NativeScene) host.viewRequests).state;
            int visibility;
            if (fullscreen) {
                visibility = 0;
            } else {
                visibility = 8;
            }

            state.setExpandedVisibility(LayoutType.BLUETOOTH, visibility);
            this.applyTransition();
        } else {
            ExpandCallback onExpanded = new ExpandCallback(this, 1);
            TaskCompletionCallback onComplete = new TaskCompletionCallback(this, 1, onExpanded);
            AnimationBuilder builder = (AnimationBuilder) host.resources;
            AccessibilityService service = ((NativeScene) host.viewRequests).service;
            FlexibleRelativeLayout notchLayout = this.notchLayout;
            MotionLayout motionLayout = this.motionLayout;
            int imageId;
            if (fullscreen) {
                imageId = R.id.imgBluetoothLayout;
            } else {
                imageId = R.id.bigImgBluetooth;
            }

            int mode;
            if (fullscreen) {
                mode = 1;
            } else {
                mode = 2;
            }

            // Resource ids and dimensions are passed by position, so their order has to match the
            // builder's parameter list.
            NotificationLoad load = builder.build(service, notchLayout, null, motionLayout, layout, R.id.layoutBluetooth, R.id.bgBluetoothNotch, imageId, backParentId, R.dimen._5sdp, R.dimen._70sdp, 0, 0, R.dimen._40sdp, R.dimen._40sdp, R.dimen._10sdp, R.dimen._15sdp, R.id.layoutProgressbar, R.dimen._20sdp, R.dimen._20sdp, R.dimen._4sdp, R.dimen._5sdp, R.dimen._45sdp, R.dimen._45sdp, R.dimen._13sdp, R.dimen._1sdp, R.dimen._13sdp, fullscreen, height, mode, null, targets.isFlexibleNotch(), onComplete);
            // If this controller went stale while building, the load is cancelled at once instead
            // of tracked, so nothing it started outlives release.
            if (this.isCurrent()) {
                this.pending.add(load);
            } else {
                load.cancel();
            }
        }

    }

    public final void fadeOut(long duration) {
        // Clears any earlier end action before cancelling, so an old animation's callback cannot
        // run once the new fade is scheduled.
        this.notchLayout.animate().withEndAction(null).cancel();
        this.notchLayout.animate().alpha(0.0F).setDuration(duration).setInterpolator(new AccelerateInterpolator2(1)).withEndAction(new ExpandCallback(this, 3)).start();
    }

    @Override
    public final void cancel() {
        ArtworkMotionController.requireMainForBluetooth();
        // Goes through release with a CancellationException, so the callback receives the
        // cancellation as its error.
        this.release(new CancellationException("Native Bluetooth motion cancelled"));
    }

    public final void fail(Exception error) {
        // The finally block makes sure release still runs when reporting the error throws.
        try {
            ((BluetoothSession) this.host.callbacks).reportError(error);
        } finally {
            this.release(error);
        }

    }

    public final void applyTransition() {
        ArtworkMotionController host = this.host;
        IslandAnimationController targets = (IslandAnimationController) host.targets;
        // Binds the motion layout to this controller first; release unbinds it only while the
        // scene still maps the layout to this owner.
        targets.bindLayout(this.motionLayout, this);
        NativeScene scene = (NativeScene) host.viewRequests;
        boolean fullscreen = this.fullscreen;
        if (fullscreen) {
            // Fullscreen set-up happens only when a music layout exists; otherwise the code goes
            // straight to the shared listener and watchdog set-up below.
            if (targets.getMusicLayout() != null) {
                // Reset the other visible pages before this one expands.
                for (int page : ResourceUtils.copyIdPrefix(29)) {
                    NotchSettings spec = targets.createPageSpec(page);
                    // Pages 1, 2, 23, 24 and 25 always qualify; any other page qualifies only when
                    // its supplier returns non-zero.
                    if (page == 1 || page == 2 || page == 23 || page == 24 || page == 25 || ((IntSupplier) spec.secondary).getAsInt() != 0) {
                        View holder = (View) spec.holder;
                        if (holder != null && holder.getVisibility() == View.VISIBLE) {
                            MotionLayout pageLayout = (MotionLayout) spec.primary;
                            if (pageLayout != this.motionLayout) {
                                Runnable onReset = (Runnable) spec.tertiary;
                                // Page 13 is reset only when its own motion layout is visible too;
                                // other pages need just a visible holder.
                                if (page != 13) {
                                    this.resetLayout(pageLayout);
                                    onReset.run();
                                } else if (pageLayout != null && pageLayout.getVisibility() == View.VISIBLE) {
                                    this.resetLayout(pageLayout);
                                    onReset.run();
                                }
                            }
                        }
                    }
                }

                // Translation is cleared unless the island is frozen.
                if (!targets.isFrozen()) {
                    this.notchLayout.setTranslationX(0.0F);
                    this.notchLayout.setTranslationY(0.0F);
                }

                this.notchLayout.setVisibility(View.VISIBLE);
                scene.config.shieldView.setVisibility(View.VISIBLE);
                scene.shortcutOwner.lastShownAt = SystemClock.elapsedRealtime();
                ViewStateTracker.refreshView(this.motionLayout);
                this.motionLayout.setTransition(R.id.start, R.id.end);
                this.motionLayout.setProgress(0.0F);
                this.motionLayout.setTransitionDuration(300);
            }
        } else {
            // Collapse path: marks the scene restricted (release clears it again) and fades the
            // animated view out over 100 ms while the transition runs from end to start in 250 ms.
            scene.restricted = true;
            scene.shortcutOwner.lastHiddenAt = SystemClock.elapsedRealtime();
            targets.hideIfEmpty();
            targets.release();
            ResourceUtils.cancelViewAnimation(this.animatedView, null);
            ViewPropertyAnimator animator = this.animatedView.animate().alpha(0.0F);
            animator.setDuration(100L).start();
            this.motionLayout.setTransition(R.id.end, R.id.start);
            this.motionLayout.setProgress(0.0F);
            this.motionLayout.setTransitionDuration(250);
            ViewStateTracker.onViewShown(this.motionLayout);
        }

        ResidentInputHandler listener = new ResidentInputHandler(this, 12);
        this.transitionListener = listener;
        // Only a collapse registers the listener with ViewStateTracker; release stops tracking
        // whenever a listener exists.
        if (!fullscreen) {
            ViewStateTracker.trackView(listener, this.motionLayout);
        }

        this.motionLayout.setTransitionListener(this.transitionListener);
        // The start action is posted on the motion layout with no delay, under the same conditions
        // in which the transition was prepared above.
        if (!fullscreen || targets.getMusicLayout() != null) {
            ExpandCallback onStart = new ExpandCallback(this, 2);
            this.postAction(this.motionLayout, 0L, onStart);
        }

        long startedAt = SystemClock.elapsedRealtime();
        if (fullscreen) {
            // Fullscreen removes the callback previously registered in shared state; this watchdog
            // takes its place below.
            DataSourceHolder sharedState = targets.sharedState;
            Handler previousHandler = sharedState.callbackHandler;
            Runnable previousRunnable = sharedState.callbackRunnable;
            if (previousHandler != null && previousRunnable != null) {
                previousHandler.removeCallbacks(previousRunnable);
            }
        }

        // Watchdog posted on the main handler.
        DeferredViewAction2 watchdog = new DeferredViewAction2(this, null, new DispatchTask3(0, startedAt, this));
        this.watchdogs.add(watchdog);
        Handler mainHandler = host.mainHandler;
        if (fullscreen) {
            targets.setCallbacks(mainHandler, watchdog);
        }

        // Handler.postDelayed returns false when its looper is quitting; that is turned into an
        // exception rather than losing the watchdog silently.
        if (!mainHandler.postDelayed(watchdog, 2000L)) {
            throw new IllegalStateException("Native watchdog rejected");
        }

        // Fullscreen completes later through the main-thread task; a collapse completes at once
        // with no error.
        if (fullscreen) {
            MainThreadCancellable task = new MainThreadCancellable(scene, new ConditionCheck(this, 3), new ErrorDispatcher(this, 0));
            this.pending.add(task);
            task.runSafely();
            return;
        }

        this.complete(null);
    }

    public final boolean isCurrent() {
        ArtworkMotionController host = this.host;
        if (!host.closed && !this.cancelled) {
            BluetoothSession session = (BluetoothSession) host.callbacks;
            // Besides an open host and no cancellation, the session must be ready, unchanged since
            // construction, and still map BLUETOOTH to this controller.
            if (session.isReady() && session.generation == this.startId && session.lastRefreshTime == this.startGeneration && ((EnumMap) host.motions).get(this.type) == this) {
                return true;
            }
        }
        return false;
    }

    public final boolean isAttached() {
        MotionLayout layout = this.motionLayout;
        return layout != null && ((IslandAnimationController) this.host.targets).isBoundTo(layout, this);
    }

    public final void postAction(View view, long delay, Runnable runnable) {
        DeferredViewAction2 action = new DeferredViewAction2(this, view, runnable);
        // Recorded before posting so release can remove it; a null view means the main handler is
        // used.
        this.watchdogs.add(action);
        if (view == null) {
            if (!this.host.mainHandler.postDelayed(action, delay)) {
                throw new IllegalStateException("Native Bluetooth post rejected");
            }
        } else if (!view.postDelayed(action, delay)) {
            throw new IllegalStateException("Native Bluetooth post rejected");
        }

    }

    public final void runAsync(Callable callable, Consumer consumer) {
        DispatchingFutureTask task = new DispatchingFutureTask(this, callable, consumer, 0);
        // Tracking the CancelAction in pending lets release cancel the queued task.
        CancelAction cancelAction = new CancelAction(task, 0);
        this.pending.add(cancelAction);
        ((NativeScene) this.host.viewRequests).singleExecutor.execute(task);
    }

    public final void resetLayout(MotionLayout layout) {
        if (layout != null) {
            // Binds the layout to a throwaway token for the reset; the finally block unbinds it
            // even if a MotionLayout call throws.
            Object token = new Object();
            IslandAnimationController targets = (IslandAnimationController) this.host.targets;
            targets.bindLayout(layout, token);

            try {
                layout.setTransitionListener(null);
                layout.setTransition(R.id.start, R.id.end);
                layout.setProgress(0.0F);
            } finally {
                targets.unbindMotionLayout(layout, token);
            }
        }

    }

    public final void fadeIn() {
        ((NativeScene) this.host.viewRequests).shortcutOwner.lastFadeInAt = SystemClock.elapsedRealtime();
        ResourceUtils.cancelViewAnimation(this.animatedView, null);
        // Alpha is forced to 0 before showing, so the 100 ms fade always starts from invisible
        // even after an interrupted fade-out.
        this.animatedView.setAlpha(0.0F);
        this.animatedView.setVisibility(View.VISIBLE);
        this.animatedView.animate().alpha(1.0F).setDuration(100L).setInterpolator(new AccelerateInterpolator2(1)).start();
    }

    public final void runIfCurrent(Runnable runnable) {
        if (this.isCurrent()) {
            try {
                // An exception from the runnable goes to fail, which reports it and releases this
                // controller.
                runnable.run();
            } catch (Exception e) {
                this.fail(e);
            }
        }

    }

    public final void translateViews(float translationX) {
        ArtworkMotionController host = this.host;
        NativeScene scene = (NativeScene) host.viewRequests;
        View musicReturnView = scene.state.getMusicReturnView();
        View notificationReturnView = scene.state.getNotificationReturnView();
        // Both return views are hidden in the views and in the state before the notch position is
        // refreshed, and are then shifted by translationX.
        musicReturnView.setVisibility(View.INVISIBLE);
        notificationReturnView.setVisibility(View.INVISIBLE);
        scene.state.setMusicReturnVisibility(4);
        scene.state.setNotificationReturnVisibility(4);
        ((IslandAnimationController) host.targets).refreshNotchPosition();
        musicReturnView.setTranslationX(translationX);
        notificationReturnView.setTranslationX(translationX);
    }

    public final void complete(Exception error) {
        if (!this.completed) {
            this.completed = true;
            this.callback.onResult(null, error);
        }

    }

    public final int computeHeight(boolean autoHide) {
        ArtworkMotionController host = this.host;
        IslandAnimationController targets = (IslandAnimationController) host.targets;
        int height = targets.getIslandSize(((NativeScene) host.viewRequests).service);
        // Example: auto-expand on, paused, orientationState 1, island size 80 and minimum width
        // 120 gives 120; with any other orientation the checks below apply.
        if (targets.host.shouldAutoExpand() && targets.isPaused()) {
            if (targets.host.orientationState == 1) {
                return Math.max(height, targets.host.computeMinWidth());
            }
        }

        // A negative notchState with auto-hide replaces the island size with the circle size.
        if (autoHide && targets.host.notchState < 0) {
            return targets.host.computeCircleSize();
        }

        return height;
    }

    public final void release(Exception error) {
        if (!this.cancelled) {
            this.cancelled = true;
            // Read before complete runs below, to tell whether the callback had already fired
            // earlier.
            boolean wasCompleted = this.completed;
            ArtworkMotionController host = this.host;
            Exception failure = null;

            // Remove every posted callback, collecting failures instead of stopping.
            ArrayList postedActions = new ArrayList(this.watchdogs);
            // Iterates over a copy, so the list can be cleared once every removal has been tried.
            for (Object item : postedActions) {
                DeferredViewAction2 action = (DeferredViewAction2) item;
                try {
                    View view = action.view;
                    if (view == null) {
                        action.owner.host.mainHandler.removeCallbacks(action);
                    } else {
                        view.removeCallbacks(action);
                    }
                } catch (Exception e) {
                    failure = ArtworkMotionController.mergeBluetoothError(failure, e);
                }

                try {
                    IslandAnimationController targets = (IslandAnimationController) host.targets;
                    // The shared callbacks that applyTransition registered are cleared only while
                    // they still hold this action.
                    if (targets.sharedState.callbackRunnable == action) {
                        targets.setCallbacks(null, null);
                    }
                } catch (Exception e) {
                    failure = ArtworkMotionController.mergeBluetoothError(failure, e);
                }
            }
            this.watchdogs.clear();

            // Each job is cancelled in its own try, so one failure does not stop the rest.
            ArrayList pendingTasks = new ArrayList(this.pending);
            for (Object item : pendingTasks) {
                Cancelable task = (Cancelable) item;
                try {
                    task.cancel();
                } catch (Exception e) {
                    failure = ArtworkMotionController.mergeBluetoothError(failure, e);
                }
            }
            this.pending.clear();

            MotionLayout layout = this.motionLayout;
            // Layout teardown happens only while the scene still maps the layout to this
            // controller, so a layout that another owner has taken is left alone.
            if (layout != null && ((NativeScene) host.viewRequests).shortcutOwner.ownerByLayout.get(layout) == this) {
                try {
                    this.motionLayout.setTransitionListener(null);
                } catch (Exception e) {
                    failure = ArtworkMotionController.mergeBluetoothError(failure, e);
                }

                try {
                    ((IslandAnimationController) host.targets).unbindMotionLayout(this.motionLayout, this);
                } catch (Exception e) {
                    failure = ArtworkMotionController.mergeBluetoothError(failure, e);
                }

                // Undoes the restriction that a collapse set.
                if (!this.fullscreen) {
                    ((NativeScene) host.viewRequests).restricted = false;
                }

                try {
                    this.notchLayout.animate().withEndAction(null).cancel();
                } catch (Exception e) {
                    failure = ArtworkMotionController.mergeBluetoothError(failure, e);
                }

                try {
                    this.animatedView.animate().withEndAction(null).cancel();
                } catch (Exception e) {
                    failure = ArtworkMotionController.mergeBluetoothError(failure, e);
                }
            }

            try {
                ResidentInputHandler listener = this.transitionListener;
                if (listener != null) {
                    ViewStateTracker.stopTracking(listener);
                }
            } catch (Exception e) {
                failure = ArtworkMotionController.mergeBluetoothError(failure, e);
            }

            // Cleanup failures are merged into the incoming error. If the callback had already
            // fired, complete does nothing, so those failures go to the session instead.
            this.complete(failure != null ? ArtworkMotionController.mergeBluetoothError(error, failure) : error);
            if (wasCompleted && failure != null) {
                ((BluetoothSession) host.callbacks).reportError(failure);
            }
        }
    }
}
