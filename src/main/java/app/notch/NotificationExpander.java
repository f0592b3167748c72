/*
 * Drives one expansion of a notification into the island: single-notification mode when notifData
 * is null, multi-page mode otherwise. continueExpansion checks that the island is enabled and may
 * defer. startExpansion then binds the motion layout, resets it to its start state and launches
 * either a RoundNotifHolder build or an AnimationBuilder build; later steps come back through
 * TaskCallback3 and TransitionTask3 with step numbers. Each asynchronous step's Cancelable is kept
 * so resetState can stop it, and context.pending must point at this expander for any step to run.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import cook.display.CookOrientationRootLayout;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

public final class NotificationExpander implements Cancelable {
    /**
     * ResultCallback12 receivers, drained by notifyListeners once complete runs.
     */
    public final ArrayList listeners = new ArrayList();
    /**
     * Runnables posted on the main handler; resetState removes them from the handler while holding
     * this list's lock.
     */
    public final ArrayList pendingCallbacks = new ArrayList();
    public final ScopedResources context;
    public final NotificationPanelView popupData;
    public final MultiNotifPage notifData;
    public final NotificationItem settings;
    public final PresentTask displayHelper;
    public final ResultCallback12 resultCallback;
    public DrawReadyWatcher transitionAnimator;
    /**
     * The step now in flight; it is not set when its callback already reported before the
     * launching call returned.
     */
    public Cancelable pendingOperation;
    /**
     * Set by cancel and failWith; it makes canExpand false and turns a second cancel into a no-op.
     */
    public boolean cancelled;
    /**
     * The operation most recently launched by startExpansion; resetState cancels it even after
     * pendingOperation has been cleared.
     */
    public Cancelable lastOperation;
    public TaskDispatcher layoutRunnable;
    public CancelableOpening animationHandle;
    /**
     * Posted by startWatchdog and also registered in sharedState; it is cleared from there only
     * while it is still the registered one.
     */
    public DispatchTask3 watchdogTask;
    /**
     * completed and failed make complete and notifyFailure run at most once each.
     */
    public boolean completed;
    public boolean failed;
    public boolean secondaryFlag;
    public AutoScrollState result;
    public Exception error;
    public FutureTask loadTask;
    public RelativeLayout popupLayout;
    public MotionLayout motionLayout;
    public ResidentInputHandler transitionTracker;
    public int stateFlag;
    /**
     * Layer type that resetState restores on the motion layout.
     */
    public int layerType;
    public ImageView iconView;
    public RelativeLayout backgroundLayout;

    public NotificationExpander(ScopedResources context, NotificationPanelView popupData, MultiNotifPage notifData, NotificationItem settings, PresentTask displayHelper, ResultCallback12 resultCallback) {
        super();
        this.context = context;
        this.popupData = popupData;
        this.notifData = notifData;
        this.settings = settings;
        this.displayHelper = displayHelper;
        this.resultCallback = resultCallback;
    }

    /** The context is a kind-2 ScopedResources: its host, main handler and animation builder. */
    private IslandAnimationController source() {
        return (IslandAnimationController) this.context.source;
    }

    private Handler handler() {
        return (Handler) this.context.extra;
    }

    private AnimationBuilder builder() {
        return (AnimationBuilder) this.context.target;
    }

    /**
     * Stops every outstanding step in a fixed order: transition animator, background load (with
     * interruption), pending and last operations, posted callbacks, layout runnable, animation
     * handle and watchdog. It then restores the views this expander touched.
     */
    public final void resetState() {
        DrawReadyWatcher animator = this.transitionAnimator;
        if(animator != null) {
            animator.cancel();
        }

        this.transitionAnimator = null;
        if(this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }

        // The field is cleared before cancel, so a reset re-entered from the cancelled operation
        // does not cancel it twice.
        Cancelable operation = this.pendingOperation;
        this.pendingOperation = null;
        if(operation != null) {
            operation.cancel();
        }

        Cancelable previousOperation = this.lastOperation;
        if(previousOperation != null) {
            previousOperation.cancel();
            this.lastOperation = null;
        }

        synchronized(this.pendingCallbacks) {
            for(Object callback : this.pendingCallbacks) {
                handler().removeCallbacks(((Runnable)callback));
            }

            this.pendingCallbacks.clear();
        }

        if(this.motionLayout != null && this.layoutRunnable != null) {
            this.motionLayout.removeCallbacks(this.layoutRunnable);
        }

        this.layoutRunnable = null;
        if(this.animationHandle != null) {
            this.animationHandle.cancel();
            this.animationHandle = null;
        }

        if(this.watchdogTask != null) {
            handler().removeCallbacks(this.watchdogTask);
            // Shared callbacks are cleared only while they still refer to this watchdog, leaving
            // another expander's registration in place.
            if(source().sharedState.callbackRunnable == this.watchdogTask) {
                source().setCallbacks(null, null);
            }

            this.watchdogTask = null;
        }

        // The layout is only touched while this expander is still bound to it
        boolean ownsLayout = true;
        if(this.motionLayout != null && !source().isBoundTo(this.motionLayout, this)) {
            ownsLayout = false;
        }

        // When the layout is bound to something else, its listener, progress, layer type,
        // animations and tracking are left alone. With no motion layout at all, the popup and
        // background are still reset.
        if(ownsLayout && this.motionLayout != null) {
            ResidentInputHandler tracker = this.transitionTracker;
            if(tracker != null) {
                this.motionLayout.setTransitionListener(null);
                // Setting the progress to its current value, after the listener is removed, pins
                // the transition where it stands.
                this.motionLayout.setProgress(this.motionLayout.getProgress());
                this.motionLayout.setLayerType(this.layerType, null);
            }
        }

        this.transitionTracker = null;
        if(ownsLayout) {
            if(this.backgroundLayout != null) {
                this.backgroundLayout.animate().cancel();
            }

            if(this.popupLayout != null) {
                this.popupLayout.animate().cancel();
                this.popupLayout.clearAnimation();
                // Alpha goes back to 1 so that a cancelled fade does not leave the popup partly
                // transparent.
                this.popupLayout.setAlpha(1.0f);
            }
        }

        if(ownsLayout && this.motionLayout != null) {
            ViewStateTracker.stopTracking(this.motionLayout);
        }

        if(this.motionLayout != null) {
            // Unbinding runs whenever a motion layout was set, whether or not this expander still
            // owns it.
            source().unbindMotionLayout(this.motionLayout, this);
        }
    }

    /**
     * Does nothing unless canExpand holds; any exception thrown in its steps ends the expansion
     * through failWith.
     */
    public final void startExpansion() {
        if(this.canExpand()) {
            try {
                RelativeLayout root = (this.notifData == null ? this.popupData.rootLayout : this.notifData.rootLayout);
                this.popupLayout = root;
                // The popup's root must be the very layout the host uses now for this mode,
                // compared by identity; otherwise the exception ends the expansion.
                if(root != (this.notifData == null ? source().layoutHost.rootLayout : source().getNotificationLayout())) {
                    throw new IllegalStateException("Popup is not the actual na.S3 owner");
                }

                MotionLayout layout = null;
                if(this.popupLayout != null) {
                    layout = this.notifData == null ? ((MotionLayout)this.popupData.findView(R.id.singleNotifMotionLayout, MotionLayout.class)) : this.notifData.motionLayout;
                }

                this.motionLayout = layout;
                if(layout != null) {
                    // Binding before any layout change makes isBoundTo true for this expander,
                    // which canExpand and resetState both check.
                    source().bindLayout(layout, this);
                }

                if(this.notifData == null) {
                    source().showSingleNotification();
                }
                else {
                    source().showNotification();
                }

                if(this.notifData == null) {
                    // Records the reset time for the current mode in the shared state.
                    source().sharedState.singleResetTime = SystemClock.elapsedRealtime();
                }
                else {
                    source().sharedState.pageResetTime = SystemClock.elapsedRealtime();
                }

                if(this.motionLayout != null) {
                    this.motionLayout.setTransitionListener(null);
                }

                if(this.popupLayout != null) {
                    this.popupLayout.animate().cancel();
                    this.popupLayout.clearAnimation();
                    this.popupLayout.setAlpha(1.0f);
                }

                if(this.motionLayout != null && this.motionLayout.getCurrentState() != R.id.start) {
                    // Every run starts from the start state, whatever an earlier transition left
                    // behind.
                    this.motionLayout.jumpToState(R.id.start);
                }

                IslandType dynamicFunction = source().layouts.smallScroller.getCurrentDynamicFunction();
                boolean hasIcon = false;
                // Single mode takes the RoundNotifHolder path when the notification return view's
                // visibility is 0 (VISIBLE) and the island type is neither Quick nor Notification.
                // Multi mode takes it when the host reports notificationShown and the type is not
                // Notification; otherwise the AnimationBuilder path below runs.
                boolean animate = this.notifData == null ? source().pageStates.getNotificationReturnVisibility() == 0 && dynamicFunction != IslandType.Quick && dynamicFunction != IslandType.Notification : source().host.notificationShown && dynamicFunction != IslandType.Notification;
                int layoutId = this.notifData == null ? R.id.layoutSingleNotif : R.id.layoutNotif;
                int sizeLayoutId = this.notifData == null ? R.id.notifSingleSizeLayout : R.id.notifSizeLayout;
                int iconParentId = this.notifData == null ? R.id.cardLeftBigIconParentSingleNotif : R.id.cardLeftBigIconParentMultiNotif;
                if(this.settings != null && this.settings.picture != null) {
                    hasIcon = true;
                }

                if(animate) {
                    if(this.notifData == null) {
                        source().host.notificationShown = true;
                    }

                    RoundNotifHolder holder = new RoundNotifHolder(this, layoutId, sizeLayoutId, iconParentId, hasIcon);
                    TransitionTask3 onDone = new TransitionTask3(this, 4);
                    boolean[] handled = {false};
                    // The callback gets the handled flag. If the flag is already true when build
                    // returns, the step has finished, so the operation is not kept as pending; it
                    // is still remembered as lastOperation.
                    Cancelable operation = holder.build(new TaskCallback3(this, handled, onDone, 4));
                    if(!handled[0]) {
                        this.pendingOperation = operation;
                    }

                    this.lastOperation = operation;
                    return;
                }

                if(this.notifData == null && source().sharedState.pendingReset) {
                    source().host.resetDone = false;
                    source().sharedState.pendingReset = false;
                }

                // The real small back layout is used only in layout mode 1 with orientation state
                // 1 and no SizeAnimator animation running; otherwise the empty small layout is
                // used.
                boolean useRealBack = source().host.layoutMode == 1 && source().host.orientationState == 1 && !SizeAnimator.hasActiveAnimation();
                RelativeLayout backLayout = useRealBack ? source().getSmallBackLayout() : source().getEmptySmallLayout();
                int backParentId = useRealBack ? R.id.backParentRealSmall : R.id.backParentEmptySmall;
                int size = source().getIslandSize(source().getAccessibilityService());
                Boolean autoHide = source().host.autoHideUnused;
                // The cached autoHideUnused value wins; the setting is loaded only when it is
                // null.
                boolean hideUnused = autoHide == null ? source().loadAutoHideSetting() : ((boolean)autoHide);
                // With auto-expand on, the host paused and orientation state 1, the size is raised
                // to at least computeMinWidth. Otherwise, with hiding enabled and a negative
                // notchState, it becomes computeCircleSize.
                if(source().host.shouldAutoExpand() && source().isPaused() && source().host.orientationState == 1) {
                    size = Math.max(size, source().host.computeMinWidth());
                }
                else if(hideUnused && source().host.notchState < 0) {
                    size = source().host.computeCircleSize();
                }

                boolean flexible = source().isFlexibleNotch();
                TransitionTask3 onDone = new TransitionTask3(this, 4);
                boolean[] handled = {false};
                TaskCallback3 callback = new TaskCallback3(this, handled, onDone, 4);
                NotificationLoad load = builder().build(source().getAccessibilityService(), this.popupLayout, ((CardView)IslandAnimationController.findViewOfType(source().layouts.realSmallLayout, R.id.cardLeftSmallIconParentNotif, CardView.class)), this.motionLayout, backLayout, layoutId, sizeLayoutId, iconParentId, backParentId, R.dimen._3sdp, 0, 0, 0, R.dimen._35sdp, R.dimen._35sdp, R.dimen._17sdp, R.dimen._32sdp, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, true, size, 1, null, flexible, callback);
                if(!handled[0]) {
                    this.pendingOperation = load;
                }

                this.lastOperation = load;
            }
            catch(Exception exception) {
                this.failWith(exception);
            }
        }
    }

    /**
     * Keeps one watchdog registered in shared state: the previous one is removed from its handler
     * and replaced by this one, which runs after 2000 ms. postDelayed returns false when the
     * handler's looper is quitting, and that is turned into an exception.
     */
    public final void startWatchdog() {
        Runnable previousWatchdog = source().sharedState.callbackRunnable;
        Handler handler = source().sharedState.callbackHandler;
        if(previousWatchdog != null && handler != null) {
            handler.removeCallbacks(previousWatchdog);
        }

        this.watchdogTask = new DispatchTask3(8, SystemClock.elapsedRealtime(), this);
        source().setCallbacks(handler(), this.watchdogTask);
        if(!handler().postDelayed(this.watchdogTask, 2000L)) {
            throw new IllegalStateException("Expansion watchdog rejected");
        }
    }

    public final void fadeInBackground() {
        if(this.backgroundLayout != null) {
            this.backgroundLayout.setAlpha(0.0f);
            this.backgroundLayout.setVisibility(View.VISIBLE);
            this.backgroundLayout.animate().cancel();
            // Fades from alpha 0 to 1 over 100 ms; cancelling first stops a running fade from
            // overriding the new one.
            this.backgroundLayout.animate().alpha(1.0f).setDuration(100L).setInterpolator(new AccelerateInterpolator2(1)).withEndAction(null).start();
        }
    }

    @Override
    public final void cancel() {
        // Must run on the native view thread; the cancelled flag makes repeated calls no-ops.
        ScopedResources.requireNativeViewThread();
        if(!this.cancelled) {
            this.cancelled = true;
            this.resetState();
            CancellationException cancellation = new CancellationException("Notification expansion cancelled");
            // Nested finally blocks make complete run and pending get cleared even when the
            // failure callback throws.
            try {
                this.notifyFailure(cancellation);
            }
            finally {
                try {
                    this.complete(null, cancellation);
                }
                finally {
                    if(this.context.pending == this) {
                        this.context.pending = null;
                    }
                }
            }
        }
    }

    public final void failWith(Exception exception) {
        // Setting cancelled here also makes a later cancel do nothing; unlike cancel, this clears
        // pending before the callbacks run.
        this.cancelled = true;
        this.resetState();
        if(this.context.pending == this) {
            this.context.pending = null;
        }

        try {
            this.notifyFailure(exception);
        }
        finally {
            this.complete(null, exception);
        }
    }

    /**
     * Stores the outcome once and hands it to the listeners; later calls are ignored, including
     * the one from a cancel that comes after completion.
     */
    public final void complete(AutoScrollState state, Exception exception) {
        if(this.completed) {
            return;
        }

        DrawReadyWatcher animator = this.transitionAnimator;
        if(animator != null) {
            animator.cancel();
        }

        this.transitionAnimator = null;
        this.completed = true;
        this.result = state;
        this.error = exception;
        this.notifyListeners();
    }

    public final void notifyFailure(Exception exception) {
        if(this.failed) {
            return;
        }

        this.failed = true;
        // The result is always null here; the exception may be null too, since continueExpansion
        // and expand pass null.
        this.resultCallback.onResult(null, exception);
    }

    public final void updateVisibility() {
        // Each type from 1 to 29 is classified; any other value throws a NullPointerException.
        for(int type : ResourceUtils.copyIdPrefix(29)) {
            NotchSettings entry = source().createPageSpec(type);
            boolean checkNativeVisibility = false;
            switch(type) {
                case 3: 
                case 4: 
                case 5: 
                case 6: 
                case 7: 
                case 8: 
                case 9: 
                case 10: 
                case 11: 
                case 12: 
                case 13: 
                case 14: 
                case 15: 
                case 16: 
                case 17: 
                case 18: 
                case 19: 
                case 20: 
                case 21: 
                case 22: 
                case 26: 
                case 27: 
                case 28: 
                case 29: {
                    checkNativeVisibility = true;
                    break;
                }
                case 1: 
                case 2: 
                case 23: 
                case 24: 
                case 25: {
                    break;
                }
                default: {
                    throw null;
                }
            }

            if(checkNativeVisibility) {
                "native visibility ".concat(EnumNames.islandTypeNameOrNull(type));
                // For the types that need native visibility, an entry whose secondary supplier
                // returns 0 is skipped.
                if(((IntSupplier)entry.secondary).getAsInt() == 0) {
                    continue;
                }
            }

            View holderView = (View)entry.holder;
            // Only visible holders whose motion layout is not this expander's own are reset and
            // have their tertiary runnable run; type 13 also needs its motion layout to be
            // non-null and VISIBLE.
            if(holderView != null && holderView.getVisibility() == View.VISIBLE && (MotionLayout)entry.primary != this.motionLayout) {
                if(type == 13) {
                    MotionLayout layout = (MotionLayout)entry.primary;
                    if(layout == null || layout.getVisibility() != View.VISIBLE) {
                        continue;
                    }

                    this.resetLayout(layout);
                    ((Runnable)entry.tertiary).run();
                    continue;
                }

                this.resetLayout(((MotionLayout)entry.primary));
                ((Runnable)entry.tertiary).run();
            }
        }
    }

    /**
     * Any exception is swallowed, so hiding the other views never fails the expansion.
     */
    public final void hideOtherViews() {
        try {
            View hideView = source().layouts.emptyCollapsedLayout;
            if(hideView != null) {
                hideView.setVisibility(View.INVISIBLE);
            }

            source().host.setKeyguardState(4);
            FlexibleRelativeLayout flexLayout = source().layouts.realCollapsedLayout;
            CookOrientationRootLayout rootLayout = source().getRootLayout();
            if(this.transitionAnimator != null) {
                this.transitionAnimator.cancel();
            }

            this.transitionAnimator = null;
            // The previous watcher is cancelled before a new one replaces it, so only one runs at
            // a time.
            this.transitionAnimator = new DrawReadyWatcher(rootLayout, this.popupLayout, flexLayout, new GuardedCondition(this, rootLayout, flexLayout, 1));
            this.transitionAnimator.start();
            source().host.layoutMode = 0;
            View otherView = source().layouts.roundedCollapsedLayout;
            if(otherView != null) {
                otherView.setVisibility(View.GONE);
            }

            View smallView = IslandAnimationController.asRelativeLayout(source().pageStates.getMusicReturnView());
            if(smallView != null) {
                smallView.setVisibility(View.INVISIBLE);
            }

            // 4 is View.INVISIBLE, matching the return views just hidden.
            source().pageStates.setMusicReturnVisibility(4);
            View bigView = IslandAnimationController.asRelativeLayout(source().pageStates.getNotificationReturnView());
            if(bigView != null) {
                bigView.setVisibility(View.INVISIBLE);
            }

            source().pageStates.setNotificationReturnVisibility(4);
            source().host.refreshNotch();
            // The position is computed after refreshNotch, so both return views line up with the
            // refreshed notch.
            float position = source().computeNotchPosition();
            if(smallView != null) {
                smallView.setTranslationX(position);
            }

            if(bigView != null) {
                bigView.setTranslationX(position);
            }
        }
        catch(Exception ignored) {
        }
    }

    /**
     * Launches the next step through sceneOwner with step 2; the continuation is kept as pending
     * only if its callback has not already run.
     */
    public final void requestOperation() {
        TransitionTask3 onDone = new TransitionTask3(this, 2);
        boolean[] handled = {false};
        TaskCallback3 callback = new TaskCallback3(this, handled, onDone, 4);
        source().getAccessibilityService();
        ScopedContinuation continuation = source().sceneOwner.newWeatherLifecycle(callback);
        if(!handled[0]) {
            this.pendingOperation = continuation;
        }
    }

    public final void continueExpansion() {
        try {
            // Uses the cached flag and loads the setting only when it is null. A disabled island
            // completes with DISABLED and then reports to resultCallback with no result and no
            // exception.
            Boolean islandEnabled = source().islandEnabled;
            boolean enabled;
            if(islandEnabled != null) {
                enabled = islandEnabled;
            }
            else {
                source().getAccessibilityService();
                enabled = source().loadIslandEnabled();
            }

            if(!enabled) {
                this.complete(AutoScrollState.DISABLED, null);
                this.notifyFailure(null);
                return;
            }

            // A single notification with orientation state -2 is retried after 250 ms as step 0.
            // The runnable is tracked so resetState can remove it, and a rejected post ends the
            // expansion through failWith.
            if(this.notifData == null && source().host.orientationState == -2) {
                TransitionTask3 onDone = new TransitionTask3(this, 0);
                TaskDispatcher continuation = new TaskDispatcher(this, 27, onDone);
                this.pendingCallbacks.add(continuation);
                if(!handler().postDelayed(continuation, 250L)) {
                    throw new IllegalStateException("Expansion continuation rejected");
                }

                return;
            }

            this.startExpansion();
        }
        catch(Exception exception) {
            this.failWith(exception);
        }
    }

    public final void startLoading(SettingSupplier supplier, Consumer consumer) {
        // The task is kept so resetState can cancel it with interruption; it runs on sceneOwner's
        // single executor.
        this.loadTask = new FutureTask(new BackgroundTask(this, supplier, consumer, 6));
        source().sceneOwner.singleExecutor.execute(this.loadTask);
    }

    /**
     * True only while this expander is not cancelled, the context is open, this is the context's
     * pending expander, the host is ready, and any motion layout is still bound here.
     */
    public final boolean canExpand() {
        return !this.cancelled && !this.context.closed && this.context.pending == this && source().isReady() && (this.motionLayout == null || source().isBoundTo(this.motionLayout, this));
    }

    /** The expander's motion layout is still bound to it (as the motion sessions' isAttached). */
    public final boolean isAttached() {
        return this.motionLayout != null && source().isBoundTo(this.motionLayout, this);
    }

    public final void expand(boolean animated) {
        if(this.canExpand()) {
            // The animated path runs when the host is not paused, unless it is rotated to 90 or
            // 270 degrees with a negative notchState and commitPending returns true. commitPending
            // is called only in that rotated case; otherwise resultCallback gets a null result and
            // a null exception.
            if(animated && !source().isPaused() && (!source().isRotated() || source().getRotationAngle() != 90 && source().getRotationAngle() != 270 || source().host.notchState >= 0 || !source().commitPending())) {
                AccessibilityService service = source().getAccessibilityService();
                source().sceneOwner.transition.applyTargetLayout(service, 6, null, false);
                TransitionTask3 onDone = new TransitionTask3(this, 5);
                boolean[] handled = {false};
                TaskCallback3 callback = new TaskCallback3(this, handled, onDone, 4);
                ActionState actionState = source().createRenderer(callback);
                if(!handled[0]) {
                    this.pendingOperation = actionState;
                }
            }
            else {
                this.notifyFailure(null);
            }
        }
    }

    public final void notifyListeners() {
        // The loop runs over a snapshot after the list is cleared, so each listener is called once
        // and any listener added during a callback is not called this round.
        ArrayList snapshot = new ArrayList(this.listeners);
        this.listeners.clear();
        for(Object listener : snapshot) {
            ((ResultCallback12)listener).onResult(this.result, this.error);
        }
    }

    /**
     * Binds the layout only for the duration of the reset. The finally block unbinds it even if a
     * MotionLayout call throws, and a normal run leaves it at progress 0 of the start-to-end
     * transition.
     */
    public final void resetLayout(MotionLayout layout) {
        if(layout != null) {
            source().bindLayout(layout, this);
            try {
                layout.setTransitionListener(null);
                layout.clearAnimation();
                layout.setTransition(R.id.start, R.id.end);
                layout.setProgress(0.0f);
            }
            finally {
                source().unbindMotionLayout(layout, this);
            }
        }
    }

}
