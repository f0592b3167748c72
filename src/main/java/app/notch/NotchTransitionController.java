/*
 * Runs one flash-slot notch transition: it expands the MotionLayout when useMotion is set, or
 * collapses it otherwise, then settles at most once through the completion dispatcher. start2
 * picks a size, show picks the parent layout and either prepares the layout at once or waits for
 * an async size read, and prepareLayout sets up the transition, a 2-second watchdog and follow-up
 * callbacks. Every posted task and async job is recorded in watchdogTasks or pendingCallbacks so
 * cancelAll can remove it. isCurrent ties the instance to the TorchController epoch captured at
 * construction and to its own entry in the motions map.
 */
package app.notch;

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
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

public final class NotchTransitionController implements Cancelable {

    /**
     * Receives the single settle result; only complete calls it.
     */
    public final ResultDispatcher completion;
    public final boolean useMotion;
    /**
     * TorchController epoch at construction; isCurrent turns false once the epoch changes.
     */
    public final long startTime;
    /**
     * Cancelables for async jobs and follow-up callbacks, each cancelled by cancelAll.
     */
    public final ArrayList pendingCallbacks;
    /**
     * Every RemoveAndRunTask posted by this instance, so cancelAll can unpost each one from the
     * queue it went to.
     */
    public final ArrayList watchdogTasks;
    public final FlashType mode;
    public final ArtworkMotionController context;
    public MotionLayout motionLayout;
    /**
     * Set by the first complete call, on success as well as on error, so later calls are ignored.
     */
    public boolean failed;
    /**
     * Makes cancelAll one-shot and makes isCurrent false.
     */
    public boolean cancelled;
    public ResidentInputHandler transitionListener;
    public FlexibleRelativeLayout notchLayout;
    public View contentView;

    public NotchTransitionController(ArtworkMotionController torchHelper, boolean forRestore, ResultDispatcher onComplete) {
        this.mode = FlashType.FLASH;
        this.context = torchHelper;
        this.startTime = ((TorchController) torchHelper.callbacks).epoch;
        torchHelper.callbacks.getClass();
        this.pendingCallbacks = new ArrayList();
        this.watchdogTasks = new ArrayList();
        this.useMotion = forRestore;
        this.completion = onComplete;
    }

    /**
     * A collapse needs no size, so 0 is passed. An expand uses the cached autoHideUnused flag when
     * known; otherwise IndexedCallable runs on the single executor and its result goes to
     * ResultDispatcher2.
     */
    public final void start2(){
        if (!useMotion){
            show(0);
            return;
        }
        final IslandAnimationController controller = (IslandAnimationController) context.targets;
        Boolean autoHideUnused = controller.host.autoHideUnused;
        if (autoHideUnused != null){
            show(computeDelay(autoHideUnused.booleanValue()));
            return;
        }
        runAsync(new IndexedCallable(controller, 1), new ResultDispatcher2(this, 6));
    }

    /**
     * The small back layout is used only when expanding with layoutMode 1, orientationState 1 and
     * no SizeAnimator animation running; every other case, collapse included, uses the empty small
     * layout.
     */
    public final void show(int alpha){
        RelativeLayout parent;
        boolean expanding = useMotion;
        IslandAnimationController controller = (IslandAnimationController) context.targets;
        if(!expanding){parent = controller.getEmptySmallLayout();
        }else{NativeWindowOwner windowOwner = controller.host;if(windowOwner.layoutMode != 1 || windowOwner.orientationState != 1 || SizeAnimator.hasActiveAnimation()){parent = controller.getEmptySmallLayout();
        }else{parent = controller.getSmallBackLayout();}}
        int parentId;
        if(parent == ((IslandAnimationController) context.targets).getSmallBackLayout()){parentId = R.id.backParentRealSmall;
        }else{parentId = R.id.backParentEmptySmall;}
        // When the view is not ready, the parent, its id and the passed value reach
        // BoundsUpdateConsumer after the island size is read.
        if(((IslandAnimationController) context.targets).isReady()){
            ((IslandContext) context.viewRequests).state.setExpandedVisibility(LayoutType.FLASH, expanding?View.VISIBLE:View.GONE);
            prepareLayout();
        }else{
            runAsync(new ActionDispatcher(context.resources, 6, ((IslandContext) context.viewRequests).service)::getValue, new BoundsUpdateConsumer(this, parent, parentId, alpha));
        }
    }

    /**
     * Binds motionLayout to this instance as owner first; cancelAll unbinds it only while this
     * instance still owns it.
     */
    public final void prepareLayout(){
        IslandAnimationController controller = (IslandAnimationController) context.targets;
        controller.bindLayout(this.motionLayout, this);
        if(useMotion){
            // Without a root layout the expand branch does nothing here, and no start runnable is
            // posted below.
            if(controller.getRootLayout() != null){
                // reset every other visible slot before this layout expands
                for(int kind : ResourceUtils.copyIdPrefix(29)){
                    NotchSettings slot = controller.createPageSpec(kind);
                    // Kinds 1, 2 and 23 to 25 are always considered; any other kind only when its
                    // secondary supplier returns non-zero.
                    if(kind == 1 || kind == 2 || kind == 23 || kind == 24 || kind == 25 || ((IntSupplier)slot.secondary).getAsInt() != 0){
                        View view = (View)slot.holder;
                        if(view != null && view.getVisibility() == View.VISIBLE){
                            MotionLayout other = (MotionLayout)slot.primary;
                            if(other != this.motionLayout){
                                Runnable reset = (Runnable)slot.tertiary;
                                // Kind 13 is reset only when its own MotionLayout is non-null and
                                // visible; other kinds whenever their holder view is visible, and
                                // resetLayout ignores a null layout.
                                if(kind != 13){
                                    resetLayout(other);
                                    reset.run();
                                }else if(other != null && other.getVisibility() == View.VISIBLE){
                                    resetLayout(other);
                                    reset.run();
                                }
                            }
                        }
                    }
                }
                // A frozen controller keeps its translation; otherwise the notch layout returns to
                // its origin before it is shown.
                if(!controller.isFrozen()){
                    notchLayout.setTranslationX(0.0f);
                    notchLayout.setTranslationY(0.0f);
                }
                notchLayout.setVisibility(View.VISIBLE);
                ((IslandContext) context.viewRequests).rootView.setVisibility(View.VISIBLE);
                ((IslandContext) context.viewRequests).shortcutOwner.lastShownAt = SystemClock.elapsedRealtime();
                ViewStateTracker.refreshView(this.motionLayout);
                // An expand plays start to end from progress 0 over 300 ms; the collapse below
                // plays end to start over 250 ms.
                motionLayout.setTransition(R.id.start, R.id.end);
                motionLayout.setProgress(0.0f);
                motionLayout.setTransitionDuration(300);
            }
        }else{
            ((IslandContext) context.viewRequests).restricted = true;
            ((IslandContext) context.viewRequests).shortcutOwner.lastHiddenAt = SystemClock.elapsedRealtime();
            // A collapse marks the view requests restricted, which cancelAll clears again for a
            // collapse, and fades the content out over 100 ms before reversing the transition.
            controller.hideIfEmpty();
            controller.release();
            ResourceUtils.cancelViewAnimation(this.contentView, null);
            ViewPropertyAnimator animator = this.contentView.animate().alpha(0.0f);
            animator.setDuration(100L).start();
            motionLayout.setTransition(R.id.end, R.id.start);
            motionLayout.setProgress(0.0f);
            motionLayout.setTransitionDuration(250);
            ViewStateTracker.onViewShown(this.motionLayout);
        }
        // A fresh listener per run lets cancelAll stop tracking exactly this one; only a collapse
        // registers it with ViewStateTracker.
        this.transitionListener = new ResidentInputHandler(this, 25);
        if (!useMotion)ViewStateTracker.trackView(this.transitionListener, this.motionLayout);
        motionLayout.setTransitionListener(this.transitionListener);
        if(!useMotion || !(controller.getRootLayout() == null)){
            // Posted on the layout's own queue through postDelayedTask so cancelAll can remove it.
            postDelayedTask(this.motionLayout, 0L, new TransitionRunnable(this, 2));
        }
        long startedAt = SystemClock.elapsedRealtime();
        // An expand removes the callback pending in sharedState, so it cannot run during this
        // expand.
        if(useMotion){
            Handler collapseHandler = controller.sharedState.callbackHandler;
            Runnable collapseRunnable = controller.sharedState.callbackRunnable;
            if(collapseHandler != null && collapseRunnable != null){collapseHandler.removeCallbacks(collapseRunnable);}
        }
        // Watchdog: DispatchTask3 runs 2000 ms later unless cancelAll removes it first; for an
        // expand it is also stored as the shared callback, which cancelAll clears only while it
        // still matches this task.
        RemoveAndRunTask watchdogTask = new RemoveAndRunTask(this, null, new DispatchTask3(22, startedAt, this));
        this.watchdogTasks.add(watchdogTask);
        Handler mainHandler = context.mainHandler;
        if(useMotion){controller.setCallbacks(mainHandler, watchdogTask);}
        // A rejected post throws, leaving the watchdog in watchdogTasks, where cancelAll still
        // finds it.
        if (!mainHandler.postDelayed(watchdogTask, 2000L))
            throw new IllegalStateException("Native watchdog rejected");
        // An expand settles later through the tracked follow-up callback; a collapse settles here
        // with no error.
        if (useMotion ? true : false){
            MainThreadCancellable pendingCallback = new MainThreadCancellable(((NativeScene) context.viewRequests), new FeatureFlagSupplier(this, 9), new CallbackDispatcher3(this, 5));
            this.pendingCallbacks.add(pendingCallback);
            pendingCallback.runSafely();
        }else{complete(null);}
    }

    @Override
    public final void cancel() {
        // The completion sees a CancellationException unless the run already settled.
        ArtworkMotionController.requireMainForTorch();
        cancelAll(new CancellationException("Native Torch motion cancelled"));
    }

    public final void fail(Exception error){
        // cancelAll runs even when reportError throws, because of the finally block.
        try {
            ((TorchController) context.callbacks).reportError(error);
        }finally{
            cancelAll(error);
        }
    }

    /**
     * Example: an epoch change after construction, or another controller taking the FLASH entry in
     * motions, makes the run stale.
     */
    public final boolean isCurrent(){
        boolean current = !context.closed && !cancelled && ((TorchController) context.callbacks).isFlashAvailable() && ((TorchController) context.callbacks).epoch == startTime;
        if (!current) {
            return false;
        } else {
            ((TorchController) context.callbacks).getClass();
            return ((EnumMap) context.motions).get(mode) == this;
        }
    }

    public final boolean isAttached(){
        MotionLayout layout = motionLayout;
        return layout != null && ((IslandAnimationController) context.targets).isBoundTo(layout, this);
    }

    /**
     * A null view uses the main handler. The wrapper is recorded before posting, so even a
     * rejected task stays in watchdogTasks.
     */
    public final void postDelayedTask(View view, long delay, Runnable task){
        RemoveAndRunTask removeAndRunTask = new RemoveAndRunTask(this, view, task);
        this.watchdogTasks.add(removeAndRunTask);
        if(view == null){
            if (context.mainHandler.postDelayed(removeAndRunTask, delay))
                return;
            throw new IllegalStateException("Native Torch post rejected");
        }else if(view.postDelayed(removeAndRunTask, delay))
            return;
        else
            throw new IllegalStateException("Native Torch post rejected");
    }

    /**
     * The CancelAction is recorded before execution, so cancelAll can cancel a job that has not
     * started yet.
     */
    public final void runAsync(Callable callable, Consumer callback){
        DispatchingFutureTask task = new DispatchingFutureTask(this, callable, callback, 4);
        this.pendingCallbacks.add(new CancelAction(task, 5));
        ((IslandContext) context.viewRequests).singleExecutor.execute(task);
    }

    /**
     * Does nothing once stale; a thrown exception is reported and cancels the whole run through
     * fail.
     */
    public final void runIfCurrent(Runnable task) {
        if (!isCurrent())
            return;
        try {
            task.run();
        } catch (Exception e) {
            fail(e);
        }
    }

    /**
     * Picks among getIslandSize, computeMinWidth and computeCircleSize. Example: island 80 with
     * auto expand, paused and orientation 1 and min width 120 gives 120; else autoHide with a
     * negative notchState gives the circle size; else 80.
     */
    public final int computeDelay(boolean autoHide){
        ArtworkMotionController motionController = context;
        IslandAnimationController targets = (IslandAnimationController) motionController.targets;
        int displayTop = targets.getIslandSize(((IslandContext) motionController.viewRequests).service);
        if(targets.host.shouldAutoExpand() && targets.isPaused() && targets.host.orientationState == 1)
            return Math.max(displayTop, targets.host.computeMinWidth());
        if(autoHide && targets.host.notchState < 0)return targets.host.computeCircleSize();
        return displayTop;
    }

    /**
     * Both return views are hidden, in the views and in state (4 is View.INVISIBLE), and the notch
     * position is refreshed before they are shifted by distance.
     */
    public final void translateViews(float distance){
        View musicView = ((IslandContext) context.viewRequests).state.getMusicReturnView();
        View notifyView = ((IslandContext) context.viewRequests).state.getNotificationReturnView();
        musicView.setVisibility(View.INVISIBLE);
        notifyView.setVisibility(View.INVISIBLE);
        ((IslandContext) context.viewRequests).state.setMusicReturnVisibility(4);
        ((IslandContext) context.viewRequests).state.setNotificationReturnVisibility(4);
        ((IslandAnimationController) context.targets).refreshNotchPosition();
        musicView.setTranslationX(distance);
        notifyView.setTranslationX(distance);
    }

    /**
     * Any running content animation is cancelled first so the fade always starts from alpha 0.
     */
    public final void fadeIn(){
        ((IslandContext) context.viewRequests).shortcutOwner.lastFadeInAt = SystemClock.elapsedRealtime();
        ResourceUtils.cancelViewAnimation(this.contentView, null);
        this.contentView.setAlpha(0.0f);
        this.contentView.setVisibility(View.VISIBLE);
        this.contentView.animate().alpha(1.0f).setDuration(100L).setInterpolator(new AccelerateInterpolator2(1)).start();
    }

    public final void fadeOut(long duration){
        // Drops the pending end action and cancels the running fade before a new fade starts,
        // which ends by running TransitionRunnable with action 1.
        this.notchLayout.animate().withEndAction(null).cancel();
        this.notchLayout.animate().alpha(0.0f).setDuration(duration).setInterpolator(new AccelerateInterpolator2(1)).withEndAction(new TransitionRunnable(this, 1)).start();
    }

    /**
     * The flag is set before the completion is called, so a re-entrant call returns at once.
     */
    public final void complete(Exception err){
        if (failed){
            return;
        }else{
            failed = true;
            completion.onResult(null, err);
        }
    }

    public final void cancelAll(Exception cause){
        if(cancelled){return;}else{cancelled = true;}
        ArtworkMotionController torchHelper = context;
        // Removes every main-handler message posted with this instance as token.
        torchHelper.mainHandler.removeCallbacksAndMessages(this);
        // Recorded before complete, so the last step knows whether this call settled the run.
        boolean alreadyFailed = failed;
        Exception err = null;
        ArrayList watchdogs = watchdogTasks;
        // Iterating a copy lets cancellation callbacks touch the lists without breaking the loop;
        // each failure merges into err and the loop goes on.
        Iterator watchdogIterator = (new ArrayList(watchdogs)).iterator();
        IslandAnimationController controller = (IslandAnimationController) torchHelper.targets;
        while(watchdogIterator.hasNext()){
            RemoveAndRunTask task = (RemoveAndRunTask)watchdogIterator.next();
            try {
                View view = task.view;
                if (view == null)
                    task.owner.context.mainHandler.removeCallbacks(task);
                else
                    view.removeCallbacks(task);
            } catch (Exception exception) {
                err = ArtworkMotionController.mergeTorchError(err, exception);
            }
            try {
                if (controller.sharedState.callbackRunnable == task)
                    controller.setCallbacks(null, null);
            } catch (Exception exception1) {
                err = ArtworkMotionController.mergeTorchError(err, exception1);
            }
        }
        watchdogs.clear();
        ArrayList cancelables = pendingCallbacks;
        Iterator pendingIterator = (new ArrayList(cancelables)).iterator();
        while(pendingIterator.hasNext()){
            Cancelable pending = (Cancelable)pendingIterator.next();
            try {
                pending.cancel();
            }catch(Exception exception){err = ArtworkMotionController.mergeTorchError(err, exception);}
        }
        cancelables.clear();
        MotionLayout layout = motionLayout;
        // Layout teardown happens only while ownerByLayout still maps the layout to this instance,
        // so a newer run's layout is left alone.
        if(layout != null && ((IslandContext) context.viewRequests).shortcutOwner.ownerByLayout.get(layout) == this){
            try {motionLayout.setTransitionListener(null);}catch(Exception exception){err = ArtworkMotionController.mergeTorchError(err, exception);}
            try {controller.unbindMotionLayout(motionLayout, this);}catch(Exception exception){err = ArtworkMotionController.mergeTorchError(err, exception);}
            if(!useMotion){((IslandContext) context.viewRequests).restricted = false;}
            try {notchLayout.animate().withEndAction(null).cancel();}catch(Exception exception){err = ArtworkMotionController.mergeTorchError(err, exception);}
            try {contentView.animate().withEndAction(null).cancel();}catch(Exception exception){err = ArtworkMotionController.mergeTorchError(err, exception);}
        }
        try {ResidentInputHandler listener = transitionListener;if(listener != null){ViewStateTracker.stopTracking(listener);}}catch(Exception exception){err = ArtworkMotionController.mergeTorchError(err, exception);}
        // Cleanup errors join the cause, then complete settles the run if nothing settled it
        // before.
        if(err != null){cause = ArtworkMotionController.mergeTorchError(cause, err);}
        complete(cause);
        // If the run had already settled, complete ignored the cause, so cleanup errors are
        // reported separately.
        if(alreadyFailed && err != null){((TorchController) torchHelper.callbacks).reportError(err);}
    }

    /**
     * Binds the layout to a fresh token for the reset and unbinds it in finally, so the binding
     * never outlives the call even if a setter throws.
     */
    public final void resetLayout(MotionLayout layout) {
        if (layout == null)
            return;
        Object token = new Object();
        ((IslandAnimationController) context.targets).bindLayout(layout, token);
        try {
            layout.setTransitionListener(null);
            layout.setTransition(R.id.start, R.id.end);
            layout.setProgress(0.0F);
        } finally {
            ((IslandAnimationController) context.targets).unbindMotionLayout(layout, token);
        }
    }
}
