/*
 * Drives one notification dismissal from layout setup, through the MotionLayout transition, to the
 * final reveal, and can stop it at any point. start() chooses the page path (a source is given) or
 * the single-notification path; setupLayout() then binds the MotionLayout, posts timed steps and
 * installs a CardState transition listener. onTransitionReached() reverses the transition and
 * hands off to startExpansion(), either directly or through a CollapsedHandoff. Each step checks
 * canRun(), and the instance stays in the controller's dismissals list until finishIfDone() finds
 * it finished and idle or cancel() removes it.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Runs a single notification dismissal.
 *
 * Keeps track of the delayed callbacks, background tasks, exclusive runners, animators and the
 * MotionLayout transition listener it starts, so that {@link #cancel()} can undo all of them.
 */
public final class NotificationDismissal implements Cancelable {

    /**
     * Optional. notifyFinished() runs it after the queue has scheduled its next item.
     */
    public final UpdateTask onFinish;
    /**
     * Receives at most one result, through finish(): a null error on success, or the failure or a
     * CancellationException.
     */
    public final ResultCallback12 resultCallback;
    /**
     * A non-null value selects the page path. Null selects the single path, which also takes the
     * queue token and reads singleResetTime.
     */
    public final MultiNotifPage source;
    /**
     * Wraps the focus tracker that was active at construction, or is null. It is passed on to
     * dismissPage and resetPage.
     */
    public final VersionedRef hookCallback;
    public final Runnable endAction;
    /**
     * Set only when source is null. cancel() compares it by identity with the queue's active
     * token.
     */
    public final Object token;

    /**
     * Holds TrackedRunnables posted either to the host handler or to motionLayout, so cancel()
     * removes each entry from both. finishIfDone() waits until this list is empty.
     */
    public final ArrayList<Runnable> scheduledRunnables = new ArrayList<>();
    public final ArrayList<Cancelable> cancellables = new ArrayList<>();
    /**
     * Futures handed to the scene executor by submit(). This list must be empty for finishIfDone()
     * to act.
     */
    public final ArrayList<FutureTask<?>> runningTasks = new ArrayList<>();
    /**
     * Identity map from each running animator to the view it drives, so cancel() can clear that
     * view's render effect.
     */
    public final IdentityHashMap<ValueAnimator, View> animators = new IdentityHashMap<>();

    /**
     * cancel() sets this before any other step. It makes canRun() false, so no later step starts
     * work.
     */
    public boolean cancelled;
    /**
     * Set once, by finish(). It is a precondition for leaving the dismissals list.
     */
    public boolean finished;
    /**
     * Set by startExpansion(). From then on, both onTransitionReached() and startExpansion() do
     * nothing, and finishIfDone() counts the transition as done.
     */
    public boolean revealed;
    /**
     * Set by setupLayout() only after a MotionLayout was bound. While it is true and revealed is
     * false, finishIfDone() keeps the dismissal unless pendingDismiss is set.
     */
    public boolean transitionStarted;
    public boolean pendingDismiss;
    public RelativeLayout targetLayout;
    public MotionLayout motionLayout;
    public CardState transitionListener;
    public PreDrawHandler preDrawListener;
    public ViewTreeObserver preDrawObserver;
    public CollapsedHandoff pendingTransition;
    /**
     * If lastResetTime() is later than this value, the layout counts as reset. Expansion is then
     * skipped, along with the layout fixups in onHandoffFailed() and cancel().
     */
    public long cutoffTime;
    /**
     * Must be zero for finishIfDone() to remove this dismissal.
     */
    public int nestedCount;
    public final NotificationDismissController host;

    /**
     * Reads the focus hook and the window's end action once, here. On the single path it also
     * reads the queue's active token.
     */
    public NotificationDismissal(NotificationDismissController controller, UpdateTask onFinish, ResultCallback12 resultCallback, MultiNotifPage source) {
        this.host = controller;
        this.onFinish = onFinish;
        this.resultCallback = resultCallback;
        this.source = source;
        NotificationFocusTracker focusCallback = NotchFocusController.activeFocus;
        this.hookCallback = focusCallback == null ? null : new VersionedRef(focusCallback);
        ActionHolder actionHolder = ((IslandAnimationController) controller.ownerSession).window.actionHolder;
        Runnable action;
        if (actionHolder == null) {
            action = null;
        } else {
            // The holder's main-thread assertion runs before endAction is read. action stays null
            // when the window has no holder.
            ActionHolder.assertMainThread();
            action = actionHolder.endAction;
        }
        this.endAction = action;
        this.token = source == null ? ((NotifQueue) controller.state).getActiveToken() : null;
    }

    /**
     * Acts only when index is R.id.start and the dismissal can run, is bound and has no reveal,
     * pre-draw listener or handoff in flight, so arriving at start again does not restart the
     * work.
     */
    public final void onTransitionReached(CardState state, MotionLayout motionLayout, int index) {
        NotificationDismissController c = host;
        if (canRun() && isLayoutAttached() && !revealed && preDrawListener == null && pendingTransition == null && index == R.id.start) {
            SharedStateHolder sharedState = SiriSettings.sharedState;
            // The shared state runs only when a consumed rect exists, its source is "Notification"
            // and a holder is set.
            if (!(SiriSettings.consumedRect == null || !"Notification".equals(SiriSettings.consumedSource) || sharedState == null)) {
                sharedState.run();
            }
            try {
                // Switches to the start-to-end transition from progress 0, the reverse of the
                // end-to-start transition that setupLayout() set.
                motionLayout.setTransition(R.id.start, R.id.end);
                ((DataSourceHolder) c.dismissState).getClass();
                motionLayout.setProgress(0.0f);
                // A delay of 0 or more sends expansion through a CollapsedHandoff that wraps the
                // same arguments. A negative delay expands at once with alreadyCollapsed false.
                if (((DataSourceHolder) c.dismissState).handoff.delay >= 0) {
                    pendingTransition = new CollapsedHandoff(new WeatherForecast(this, state, motionLayout, index));
                    pendingTransition.start(false);
                    return;
                }
                startExpansion(state, motionLayout, index, false);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The page path reports success through finish(null) right after setupLayout(), before any
     * transition has run. The single path does not call finish here; it posts a step for 1000 ms
     * later and schedules a scene update.
     */
    public final void start() {
        NotificationDismissController controller = host;
        MultiNotifPage page = this.source;
        if (page != null) {
            ((DataSourceHolder) controller.dismissState).getClass();
            ImageView imgProfileNotif = page.iconView;
            if (imgProfileNotif != null) {
                imgProfileNotif.setAlpha(1.0f);
            }
            ((DataSourceHolder) controller.dismissState).visibilityOwner.setExpandedVisibility(LayoutType.NOTIFICATION, View.GONE);
            // Only the page path sets targetLayout and motionLayout here. On the single path,
            // setupLayout() uses whatever motionLayout already holds and returns early if it is
            // null.
            this.targetLayout = page.rootLayout;
            this.motionLayout = page.motionLayout;
            setupLayout();
            finish(null);
        } else {
            ((DataSourceHolder) controller.dismissState).getClass();
            ((DataSourceHolder) controller.dismissState).visibilityOwner.setExpandedVisibility(LayoutType.SINGLE_NOTIFICATION, View.GONE);
            setupLayout();
            postDelayedTask(new DispatchRunnable2((IslandAnimationController) controller.ownerSession, 23), 1000L);
            scheduleSceneUpdate();
        }
    }

    /**
     * A null view is ignored. Any fade already tracked for the view is cancelled and replaced, so
     * each view has at most one FadeOutTask on the controller. The new task is stored before the
     * animation starts, so cancel() can find it by owner.
     */
    public final void fadeOut(View view, long duration) {
        if (view != null) {
            NotificationDismissController controller = host;
            FadeOutTask old = (FadeOutTask) ((IdentityHashMap) controller.trackedViews).remove(view);
            if (old != null) {
                old.cancelFadeOut();
            }
            view.animate().cancel();
            FadeOutTask fadeOutTask = new FadeOutTask(controller, this, view);
            ((IdentityHashMap) controller.trackedViews).put(view, fadeOutTask);
            view.animate().alpha(0.0f).setDuration(duration).setInterpolator(new AccelerateInterpolator2(1)).withEndAction(fadeOutTask).start();
        }
    }

    /**
     * The guard needs a dismissal that can run, is bound and not yet revealed, with no reset after
     * cutoffTime. Failures inside the try are swallowed, and finishIfDone() still runs so the
     * dismissal can leave the list once it is idle.
     */
    public final void startExpansion(CardState state, MotionLayout layout, int index, boolean alreadyCollapsed) {
        NotificationDismissController controller = host;
        if (canRun() && isLayoutAttached() && !this.revealed && lastResetTime() <= this.cutoffTime) {
            try {
                View v = ((IslandAnimationController) controller.ownerSession).getNotificationLayout();
                if (v != null && v.getVisibility() == View.VISIBLE) {
                    // visibility is compared with 0, the value of View.VISIBLE. So the arrow and
                    // the speed-boost flags reset only when the NOTIFICATION slot is not visible.
                    if (((IslandAnimationController) controller.ownerSession).pageStates.expandedSlot(LayoutType.NOTIFICATION).visibility != 0) {
                        ((DataSourceHolder) controller.dismissState).arrowShown = false;
                        ImageView arrow = (ImageView) ((NotificationPanelView) controller.host).findView(R.id.imgSingleNotifArrow, ImageView.class);
                        NotificationDismissController.rotateArrowUp(arrow);
                        ((DataSourceHolder) controller.dismissState).speedBoostActive = false;
                        ((DataSourceHolder) controller.dismissState).speedBoostLowPower = false;
                    }
                    ((DataSourceHolder) controller.dismissState).expanding = false;
                    ((DataSourceHolder) controller.dismissState).collapsing = false;
                }
                // The single path checks its own targetLayout, while the page path checks the
                // panel's visibleSingleNotifLayout.
                View relSingleNotifLayout = this.source == null ? this.targetLayout : (RelativeLayout) ((NotificationPanelView) controller.host).findView(R.id.visibleSingleNotifLayout, RelativeLayout.class);
                if (relSingleNotifLayout != null && relSingleNotifLayout.getVisibility() == View.VISIBLE) {
                    if (((DataSourceHolder) controller.dismissState).activeCount() != 0) {
                        NotificationDismissController.collapseSingleNotif(controller, true);
                    }
                    ((DataSourceHolder) controller.dismissState).expanding = false;
                    ((DataSourceHolder) controller.dismissState).collapsing = false;
                }
                View separator = ((IslandAnimationController) controller.ownerSession).separatorView();
                if (separator != null && separator.getVisibility() == View.VISIBLE) {
                    ((DataSourceHolder) controller.dismissState).getClass();
                }
                if (!alreadyCollapsed) {
                    ((DataSourceHolder) controller.dismissState).getClass();
                    // An exclusive dismissal runner is requested only when the scene tracker has
                    // nothing pending.
                    if (((IslandAnimationController) controller.ownerSession).sceneController.controller.tracker.pendingCount() == 0) {
                        IslandAnimationController session = (IslandAnimationController) controller.ownerSession;
                        if (canRun()) {
                            // Counted until the exclusive runner has been registered, so finishIfDone() waits for it.
                            this.nestedCount++;
                            Cancelable exclusive;
                            try {
                                exclusive = session.sceneController.controller.beginDismissal(new ResultCallback7(this, false, null));
                            } catch (RuntimeException e) {
                                // Undoes the count if registration throws, so finishIfDone() is
                                // not left waiting on it.
                                this.nestedCount--;
                                throw e;
                            }
                            // canRun() is checked again after beginDismissal returns. If the
                            // dismissal was cancelled meanwhile, cancel() has already cleared
                            // cancellables, so the handle is cancelled here instead.
                            if (canRun()) {
                                this.cancellables.add(exclusive);
                            } else {
                                exclusive.cancel();
                            }
                        }
                    }
                }
                if (!alreadyCollapsed) {
                    collapse(false, null);
                }
                // Fades targetLayout out over 20 ms; fadeOut() ignores a null target.
                fadeOut(this.targetLayout, 20L);
                NotchFocusController.onViewAlphaChanged(this.motionLayout, ((IslandAnimationController) controller.ownerSession).host.shieldView);
                ((IslandAnimationController) controller.ownerSession).setDismissing(true);
                ((DataSourceHolder) controller.dismissState).animating = false;
                // From here on, onTransitionReached() and startExpansion() return without acting.
                this.revealed = true;
                animateAlphaIn(state);
                detachListener();
                // Only the single path advances the queue and runs onFinish here; the page path
                // already reported its result in start().
                if (this.source == null) {
                    notifyFinished();
                }
                ViewStateTracker.onViewDetached(index, layout, state);
                ((IslandAnimationController) controller.ownerSession).dismissPage(this.hookCallback);
                if (this.source != null) {
                    restoreWindowFlags();
                }
            } catch (Exception e) {
            }
            // Runs whenever the guard passed, even after a swallowed failure.
            finishIfDone();
        }
    }

    /**
     * Marks the controller as animating. With a bound MotionLayout, it plays the end-to-start
     * transition over 250 ms from progress 0 while the preview layout fades out over 100 ms. Steps
     * are posted to the handler at 4000 ms and 2000 ms and to the layout itself, and all of them
     * are recorded in scheduledRunnables.
     */
    public final void setupLayout() {
        NotificationDismissController controller = host;
        DataSourceHolder iC = (DataSourceHolder) controller.dismissState;
        iC.animating = true;
        iC.lastTransitionTime = SystemClock.elapsedRealtime();
        ViewStateTracker.startTracking(this.motionLayout);
        // Without a MotionLayout there is nothing to animate, so animating is cleared again and,
        // on the page path, the window flags are restored.
        if (this.motionLayout == null) {
            ((DataSourceHolder) controller.dismissState).animating = false;
            if (this.source != null) {
                restoreWindowFlags();
                restoreWindowFlags();
                return;
            }
            return;
        }
        ((IslandAnimationController) controller.ownerSession).bindLayout(this.motionLayout, this);
        // Set only after the layout is bound, so finishIfDone() waits for the reveal only when a
        // transition was set up.
        this.transitionStarted = true;
        postDelayedTask(new NotifStepRunnable(this, 6), 4000L);
        ((IslandAnimationController) controller.ownerSession).prepareTransition();
        ((IslandAnimationController) controller.ownerSession).hideOverlays();
        RelativeLayout relSingleNotifLayout = this.source == null ? (RelativeLayout) ((NotificationPanelView) controller.host).findView(R.id.visibleSingleNotifLayout, RelativeLayout.class) : this.source.previewLayout;
        ((DataSourceHolder) controller.dismissState).getClass();
        fadeOut(relSingleNotifLayout, 100L);
        this.motionLayout.setTransition(R.id.end, R.id.start);
        ((DataSourceHolder) controller.dismissState).getClass();
        this.motionLayout.setProgress(0.0f);
        this.motionLayout.setTransitionDuration(250);
        TrackedRunnable progressStep = new TrackedRunnable(this, 17, new NotifStepRunnable(this, 2));
        this.scheduledRunnables.add(progressStep);
        // Posted on the MotionLayout rather than the handler; cancel() removes scheduled entries
        // from both.
        this.motionLayout.post(progressStep);
        ((DataSourceHolder) controller.dismissState).lastTransitionTime = SystemClock.elapsedRealtime();
        final long startTimestamp = SystemClock.elapsedRealtime();
        postDelayedTask(new DispatchTask3(7, startTimestamp, this), 2000L);
        ImageView imgLeftBigIconSingleProfileNotif = this.source == null ? (ImageView) ((NotificationPanelView) controller.host).findView(R.id.imgLeftBigIconSingleProfileNotif, ImageView.class) : this.source.iconView;
        // The icon size is the session's image height when an icon exists, and 0 otherwise.
        int originalWidth;
        if (imgLeftBigIconSingleProfileNotif == null) {
            originalWidth = 0;
        } else {
            IslandAnimationController session = (IslandAnimationController) controller.ownerSession;
            originalWidth = session.getImageHeight(session.getAccessibilityService());
        }
        int originalHeight = 0;
        // The single path reads the declared layout height of the small icon parent, and the page
        // path reads its measured height. In both cases 0 falls back to the image height: for
        // example, a parent that has not been measured yet gives getHeight() == 0.
        if (this.source == null) {
            View iconParent = IslandAnimationController.findViewOfType(((IslandAnimationController) controller.ownerSession).layouts.realSmallLayout, R.id.relLeftSmallIconParentNotif, View.class);
            if (iconParent != null && iconParent.getLayoutParams() != null) {
                originalHeight = iconParent.getLayoutParams().height;
            }
        } else {
            View iconParent = IslandAnimationController.findViewOfType(((IslandAnimationController) controller.ownerSession).layouts.realSmallLayout, R.id.relLeftSmallIconParentNotif, View.class);
            if (iconParent != null) {
                originalHeight = iconParent.getHeight();
            }
        }
        if (originalHeight == 0) {
            IslandAnimationController session = (IslandAnimationController) controller.ownerSession;
            session.getAccessibilityService();
            originalHeight = session.getImageHeight(session.getAccessibilityService());
        }
        ViewVisibilityOwner layouts = ((IslandAnimationController) controller.ownerSession).pageStates;
        View notificationView = layouts.expandedSlot(LayoutType.NOTIFICATION).view;
        int notificationMode = ((IslandAnimationController) controller.ownerSession).pageStates.expandedSlot(LayoutType.NOTIFICATION).visibility;
        // The listener captures the icon, both sizes and the current NOTIFICATION slot view.
        // animateAlphaIn() later compares that captured view with the slot's view at that time.
        transitionListener = new CardState(
            controller,
            this,
            imgLeftBigIconSingleProfileNotif,
            originalWidth,
            originalHeight,
            notificationView
        );
        // The listener is tracked before it is set, and cancel() untracks it even when the layout
        // is no longer bound.
        ViewStateTracker.trackView(transitionListener, this.motionLayout);
        this.motionLayout.setTransitionListener(transitionListener);
    }

    /**
     * Wraps the runnable and records it in scheduledRunnables before posting, so cancel() can
     * remove it from the handler.
     */
    public final void postDelayedTask(Runnable runnable, long delayMillis) {
        TrackedRunnable tracked = new TrackedRunnable(this, 16, runnable);
        this.scheduledRunnables.add(tracked);
        ((Handler) this.host.handler).postDelayed(tracked, delayMillis);
    }

    /**
     * Returns false once the controller is closed, this dismissal is cancelled, or the session is
     * not ready.
     */
    public final boolean canRun() {
        NotificationDismissController controller = host;
        return (controller.closed || this.cancelled || !((IslandAnimationController) controller.ownerSession).isReady()) ? false : true;
    }

    /**
     * True only while the session still binds this MotionLayout to this dismissal.
     */
    public final boolean isLayoutAttached() {
        return this.motionLayout != null && ((IslandAnimationController) host.ownerSession).isBoundTo(this.motionLayout, this);
    }

    /**
     * The single path and the page path keep separate reset times; each is compared with
     * cutoffTime.
     */
    public final long lastResetTime() {
        if (this.source == null) {
            return ((DataSourceHolder) host.dismissState).singleResetTime;
        }
        return ((DataSourceHolder) host.dismissState).pageResetTime;
    }

    /**
     * With no single or multiple notification showing, hands the runnable straight to
     * runWhenActive(). Otherwise it hides the collapsed and back views, stops size animations,
     * realigns the back views to the notch, and submits a status query whose success goes to
     * WindowResizer with the runnable and whose failure goes to ClearCallback. Any exception while
     * preparing falls back to runWhenActive(runnable).
     */
    public final void collapseThen(Runnable runnable) {
        try {
            IslandAnimationController iv = (IslandAnimationController) this.host.ownerSession;
            DataSourceHolder cg = (DataSourceHolder) this.host.dismissState;
            if (!iv.hasSingleNotification() && !iv.hasMultipleNotifications()) {
                runWhenActive(runnable);
            } else {
                cg.lastTransitionTime = SystemClock.elapsedRealtime();
                AccessibilityService service = iv.getAccessibilityService();
                int topOffset = iv.getImageHeight(service);
                // Size animators are looked up only while one is running, and each animator found
                // for the two icons is cancelled with true.
                if (SizeAnimator.isAnimating()) {
                    ImageView realIcon = iv.layouts.realIcon;
                    if (realIcon != null) {
                        SizeAnimator realIconAnimator = SizeAnimator.findFor(realIcon);
                        if (realIconAnimator != null) {
                            realIconAnimator.cancel(true);
                        }
                    }
                    ImageView emptyIcon = iv.layouts.emptyIcon;
                    if (emptyIcon != null) {
                        SizeAnimator emptyIconAnimator = SizeAnimator.findFor(emptyIcon);
                        if (emptyIconAnimator != null) {
                            emptyIconAnimator.cancel(true);
                        }
                    }
                }
                cg.handoff.setMode(0);
                NotificationDismissController.setVisibilitySafe(iv.layouts.roundedCollapsedLayout, View.GONE);
                cg.getClass();
                NotificationDismissController.setVisibilitySafe(iv.layouts.roundedNotifBack, View.INVISIBLE);
                cg.visibilityOwner.setNotificationReturnVisibility(View.INVISIBLE);
                NotificationDismissController.setVisibilitySafe(iv.layouts.roundedMusicBack, View.INVISIBLE);
                cg.visibilityOwner.setMusicReturnVisibility(View.INVISIBLE);
                iv.refreshNotchPosition();
                // The same translationX goes to both back views, so they stay aligned with each
                // other.
                float translationX = iv.computeNotchPosition();
                View imgIcon = iv.layouts.roundedNotifBack;
                if (imgIcon != null) {
                    imgIcon.setTranslationX(translationX);
                }
                View imgBackground = iv.layouts.roundedMusicBack;
                if (imgBackground != null) {
                    imgBackground.setTranslationX(translationX);
                }
                int topPx = iv.getNotchHeight();
                submit(new StatusSupplier(this, service), new WindowResizer(this, service, topPx, runnable, topOffset), new ClearCallback(this, 14, runnable));
            }
        } catch (Exception ex) {
            runWhenActive(runnable);
        }
    }

    /**
     * Lets the queue schedule its next item before onFinish runs.
     */
    public final void notifyFinished() {
        ((NotifQueue) this.host.state).scheduleNext();
        if (this.onFinish != null) {
            this.onFinish.run();
        }
    }

    /**
     * The future is recorded before execute, so finishIfDone() treats it as running. If the
     * executor refuses it, the entry is removed, the future is cancelled, and onError gets the
     * exception on the caller's thread.
     */
    public final void submit(Supplier supplier, Consumer onSuccess, Consumer onError) {
        NotifyingFutureTask future = new NotifyingFutureTask(this, new BluetoothResultHandler(supplier, 6), onSuccess, onError);
        this.runningTasks.add(future);
        try {
            ((IslandAnimationController) this.host.ownerSession).sceneOwner.singleExecutor.execute(future);
        } catch (Exception e) {
            this.runningTasks.remove(future);
            future.cancel(false);
            onError.accept(e);
        }
    }

    /**
     * The pre-draw listener is always dropped. The transition listener and the binding are cleared
     * only while the layout is still bound to this dismissal.
     */
    public final void detachListener() {
        detachPreDraw();
        if (!isLayoutAttached()) {
            return;
        }
        this.motionLayout.setTransitionListener(null);
        ((IslandAnimationController) this.host.ownerSession).unbindMotionLayout(this.motionLayout, this);
    }

    /**
     * Acts only when targetLayout is the FACE_UNLOCK slot's view and the window is not locked;
     * failures are ignored.
     */
    public final void restoreWindowFlags() {
        if (!Objects.equals(this.targetLayout, IslandAnimationController.asRelativeLayout(((IslandAnimationController) this.host.ownerSession).pageStates.expandedSlot(LayoutType.FACE_UNLOCK).view)) || ((IslandAnimationController) this.host.ownerSession).isWindowLocked()) {
            return;
        }
        try {
            IslandAnimationController session = (IslandAnimationController) this.host.ownerSession;
            OverlayWindow localBinder = session.window;
            WindowManager.LayoutParams originalSourceNodeId = localBinder.layoutParams;
            // -17 equals ~16, so the AND clears only bit 16 and leaves the other flags as they
            // were. The changed params are then pushed to the window manager.
            if (originalSourceNodeId != null) {
                // Clear FLAG_NOT_TOUCHABLE.
                originalSourceNodeId.flags &= -17;
            }
            if (localBinder.windowManager != null) {
                localBinder.windowManager.updateViewLayout(session.getRootLayout(), originalSourceNodeId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes this dismissal from the controller only when it is finished and idle: no scheduled
     * runnables, running tasks or nested registrations, and either no transition was started, it
     * was revealed, or pendingDismiss is set. For example, a page dismissal that finished in
     * start() stays listed while its posted steps remain in scheduledRunnables.
     */
    public final void finishIfDone() {
        if (this.finished && ((!this.transitionStarted || this.revealed || this.pendingDismiss) && this.scheduledRunnables.isEmpty() && this.runningTasks.isEmpty() && this.nestedCount == 0)) {
            ((ArrayList) this.host.dismissals).remove(this);
        }
    }

    /**
     * Because of the cast, runnable must be null or a TaskDispatcher.
     */
    public final void collapse(boolean animated, Runnable runnable) {
        TaskDispatcher completion;
        submit(new StatusSupplier(this), new CollapseResultHandler(this, animated, completion = (TaskDispatcher) runnable, 1), new ErrorConsumer(this, completion, 0));
    }

    /**
     * Only the first call sets finished and reports to resultCallback, with a null result and exc
     * as the error (null on success).
     */
    public final void finish(final Exception exc) {
        if (this.finished) {
            return;
        }
        this.finished = true;
        this.resultCallback.onResult(null, exc);
        finishIfDone();
    }

    /**
     * Acts only when the listener's icon view is still the NOTIFICATION slot view, that slot's
     * visibility is 0 and the view is visible. It then stops any running view animation and shows
     * the view fully opaque.
     */
    public final void animateAlphaIn(CardState cardState) {
        NotificationDismissController controller = host;
        try {
            View cached = cardState.iconView;
            if (cached != null) {
                ViewVisibilityOwner layouts = ((IslandAnimationController) controller.ownerSession).pageStates;
                if (layouts.expandedSlot(LayoutType.NOTIFICATION).view == cached && ((IslandAnimationController) controller.ownerSession).pageStates.expandedSlot(LayoutType.NOTIFICATION).visibility == 0 && cached.getVisibility() == View.VISIBLE) {
                    cached.animate().cancel();
                    cached.setAlpha(1.0f);
                    cached.setVisibility(View.VISIBLE);
                    // On API 31 and up, a 500 ms animator runs from 10 to 0. It is kept in
                    // animators so cancel() can stop it and clear the view's render effect.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        ValueAnimator animator = ValueAnimator.ofFloat(10.0f, 0.0f);
                        this.animators.put(animator, cached);
                        animator.setDuration(500L);
                        animator.addUpdateListener(new AnimationUpdater(this, 3, cached));
                        animator.start();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing once canRun() is false. A failure on the page path is reported through
     * finish(e). On the single path, the queue is still advanced and onFinish run, any error from
     * that is added to the first failure as suppressed, and finish(null) follows.
     */
    public final void runWhenActive(Runnable runnable) {
        if (canRun()) {
            try {
                runnable.run();
            } catch (Exception e) {
                if (this.source != null) {
                    finish(e);
                    return;
                }
                try {
                    notifyFinished();
                } catch (Exception ex) {
                    e.addSuppressed(ex);
                }
                finish(null);
            }
        }
    }

    /**
     * Collapses the single notification, then schedules step 3 on the scene controller. The
     * returned handle is kept for cancel() while the dismissal can run; otherwise it is cancelled
     * at once, because cancel() has already cleared cancellables.
     */
    public final void scheduleSceneUpdate() {
        NotificationDismissController controller = host;
        NotificationDismissController.collapseSingleNotif(controller, false);
        IslandAnimationController iv = (IslandAnimationController) controller.ownerSession;
        TrackedRunnable cg = new TrackedRunnable(this, 15, new NotifStepRunnable(this, 3));
        Cancelable cx = iv.sceneController.controller.schedule(cg);
        if (this.canRun()) {
            this.cancellables.add(cx);
        } else {
            cx.cancel();
        }
    }

    /**
     * Removing a listener from a ViewTreeObserver that is no longer alive throws
     * IllegalStateException, hence the isAlive() check. Both fields are cleared either way.
     */
    public final void detachPreDraw() {
        if (this.preDrawObserver != null && this.preDrawListener != null && this.preDrawObserver.isAlive()) {
            this.preDrawObserver.removeOnPreDrawListener(this.preDrawListener);
        }
        this.preDrawObserver = null;
        this.preDrawListener = null;
    }

    /**
     * Decides before cancelling whether the dismissal still had a bound layout with no newer
     * reset; only then is targetLayout hidden and its alpha restored. After cancel() unbinds, the
     * page is reset with the focus hook if the session is ready, no later reset happened and the
     * layout is no longer bound.
     */
    public final void onHandoffFailed(Exception exc) {
        Log.w("CookNotifDismissal", "Collapsed target handoff unavailable", exc);
        boolean shouldHandOffToController = canRun() && isLayoutAttached() && lastResetTime() <= this.cutoffTime;
        if (shouldHandOffToController && this.targetLayout != null) {
            this.targetLayout.setVisibility(View.GONE);
            this.targetLayout.setAlpha(1.0f);
        }
        cancel();
        if (shouldHandOffToController && ((IslandAnimationController) this.host.ownerSession).isReady() && lastResetTime() <= this.cutoffTime && !isLayoutAttached()) {
            ((IslandAnimationController) this.host.ownerSession).resetPage(this.hookCallback, null);
        }
    }

    /**
     * Main-thread only, and a second call returns at once. cancelled is set before any cleanup, so
     * canRun() is already false for any step that runs during cleanup.
     */
    @Override
    public final void cancel() {
        NotificationDismissController.requireMainThread();
        if (this.cancelled) {
            return;
        }
        this.cancelled = true;
        if (this.pendingTransition != null) {
            this.pendingTransition.cancel();
        }
        // Checked while the layout may still be bound, before detachListener() further down
        // unbinds it.
        if (this.pendingTransition != null && isLayoutAttached() && lastResetTime() <= this.cutoffTime && this.targetLayout != null) {
            this.targetLayout.setVisibility(View.GONE);
            this.targetLayout.setAlpha(1.0f);
        }
        detachPreDraw();
        // Each tracked runnable is removed from both the handler and the MotionLayout, since it
        // may have been posted to either.
        for (Runnable runnable : this.scheduledRunnables) {
            ((Handler) this.host.handler).removeCallbacks(runnable);
            if (this.motionLayout != null) {
                this.motionLayout.removeCallbacks(runnable);
            }
        }
        this.scheduledRunnables.clear();
        // A copy is iterated, so callbacks that remove entries do not disturb the loop. Passing
        // true allows a running task to be interrupted.
        for (FutureTask<?> futureTask : new ArrayList<>(this.runningTasks)) {
            futureTask.cancel(true);
        }
        this.runningTasks.clear();
        List<Cancelable> pendingCancelables = new ArrayList<>(this.cancellables);
        // Every cancelable is tried. The first RuntimeException is kept, and later distinct ones
        // are added to it as suppressed.
        RuntimeException cancelFailure = null;
        for (Cancelable cancelable : pendingCancelables) {
            try {
                cancelable.cancel();
            } catch (RuntimeException e) {
                if (cancelFailure == null) {
                    cancelFailure = e;
                } else if (cancelFailure != e) {
                    cancelFailure.addSuppressed(e);
                }
            }
        }
        this.cancellables.clear();
        for (ValueAnimator animator : this.animators.keySet()) {
            animator.cancel();
            // The render effect is cleared on API 31 and up, and only when no reset happened after
            // cutoffTime.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && lastResetTime() <= this.cutoffTime) {
                View v = animators.get(animator);
                v.setRenderEffect(null);
            }
        }
        this.animators.clear();
        if (isLayoutAttached()) {
            // Setting progress to its current value holds the transition where it is before the
            // listener is detached.
            this.motionLayout.setProgress(this.motionLayout.getProgress());
            detachListener();
            ((DataSourceHolder) this.host.dismissState).animating = false;
            ViewStateTracker.stopTracking(this.motionLayout);
        }
        ViewStateTracker.stopTracking(this.transitionListener);
        // The values are copied first because matching entries are removed from the map inside the
        // loop. Only fade-outs owned by this dismissal are cancelled.
        List<FadeOutTask> trackedFadeOuts = new ArrayList<FadeOutTask>(((IdentityHashMap) this.host.trackedViews).values());
        for (FadeOutTask fadeOutTask : trackedFadeOuts) {
            if (fadeOutTask.state == this) {
                ((IdentityHashMap) this.host.trackedViews).remove(fadeOutTask.view);
                fadeOutTask.cancelFadeOut();
            }
        }
        ((ArrayList) this.host.dismissals).remove(this);
        NotifQueue queue = (NotifQueue) this.host.state;
        Object fRTAListenerString = this.token;
        if (fRTAListenerString != null) {
            // Release the queue only if it is still held for this dismissal's token.
            boolean released = false;
            // The check and the reset happen under the queue lock. tryDispatch() and
            // scheduleNext() run after the lock is released, and only if the release happened. The
            // == comparison means an equal but different token object does not match.
            queue.lock.lock();
            try {
                if (queue.isReady() && queue.state == NotifQueue.PRIORITY && queue.activeToken == fRTAListenerString) {
                    queue.activeToken = null;
                    queue.state = NotifQueue.IDLE;
                    queue.dismissRequested = false;
                    released = true;
                }
            } finally {
                queue.lock.unlock();
            }
            if (released) {
                queue.tryDispatch();
                queue.scheduleNext();
            }
        }
        // An unfinished dismissal reports a CancellationException that carries the first cancel
        // failure as suppressed. A finished one has no result left to send, so that failure is
        // thrown instead.
        if (!this.finished) {
            CancellationException cancellationException = new CancellationException("Notification dismissal cancelled");
            if (cancelFailure != null) {
                cancellationException.addSuppressed(cancelFailure);
            }
            finish(cancellationException);
        } else if (cancelFailure != null) {
            throw cancelFailure;
        }
    }
}
