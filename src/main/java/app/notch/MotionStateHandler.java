/*
 * Adapts an island presentation controller to NotchPageHost for one motion page. Variant 0 and all
 * other variants answer most queries alike but differ in error handling, expansion, listener setup
 * and reported view ids. isExpanded is the shared gate: the controller must be active, attached
 * and free of a reported failure, its host's motion layout must be this page's layout, and no
 * island animation may be running. Cancellable work started by setExpanded and setListener is
 * added to the controller's pendingCancels while it is active, or cancelled at once otherwise.
 */
package app.notch;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.telrevia.cook.R;

public final class MotionStateHandler implements NotchPageHost {
    public final IslandPresentation controller;
    /**
     * Value 0 selects one branch in every switch; any other value takes the default branch.
     */
    public final int variant;
    /**
     * Passed through unchanged to DispatchTask2 and to collapse, together with index.
     */
    public final Object payload;
    public final MotionLayout motionLayout;
    public final int index;

    public MotionStateHandler(IslandPresentation controller, MotionLayout layout,
                               Object payload, int index, int variant) {
        this.variant = variant;
        this.controller = controller;
        this.motionLayout = layout;
        this.payload = payload;
        this.index = index;
    }

    @Override
    public final boolean isExpanded() {
        IslandPresentation c = controller;
        MotionLayout layout = motionLayout;
        // Both branches apply the same gate.
        switch (variant) {
            default:
                if (!c.isActive() || !c.isAttached() || c.failureReported) return false;
                CornerRadiusController host = c.host;
                return (MotionLayout) host.dismissTask == layout
                        && !((IslandAnimationController) host.notchFixedBtn).isAnimationRunning();
            case 0:
                if (!c.isActive() || !c.isAttached() || c.failureReported) return false;
                CornerRadiusController h = c.host;
                return (MotionLayout) h.dismissTask == layout
                        && !((IslandAnimationController) h.notchFixedBtn).isAnimationRunning();
        }
    }

    @Override
    public final long getDuration() {
        // Returns the controller's sessionId in both variants.
        switch (variant) {
            default:
                IslandPresentation ctrlP = controller;
                return ctrlP.sessionId;
            case 0:
                IslandPresentation ctrl = controller;
                return ctrl.sessionId;
        }
    }

    @Override
    public final void reportError(RuntimeException e) {
        switch (variant) {
            // Non-zero variants hand the failure straight to the controller.
            default:
                controller.handleRuntimeFailure(e);
                break;
            // Variant 0 inlines the isExpanded gate. While the page is still current it builds a
            // DispatchTask2 and runs it at once if pendingRestore is set, or else defers it
            // through runAfterSync(false, ...).
            case 0:
                IslandPresentation c = controller;
                if (c.isActive()) {
                    if (c.isAttached()) {
                        if (!c.failureReported) {
                            CornerRadiusController h = c.host;
                            if ((MotionLayout) h.dismissTask == motionLayout
                                    && !((IslandAnimationController) h.notchFixedBtn).isAnimationRunning()) {
                                Runnable task = new DispatchTask2(this,
                                        motionLayout, payload, index);
                                if (c.pendingRestore) task.run();
                                else c.runAfterSync(false, task);
                                break;
                            }
                        }
                    }
                }
                // Reached only when one of the checks above failed; the break after dispatch skips
                // this cancel.
                c.cancel();
                break;
        }
    }

    @Override
    public final RelativeLayout getRootLayout() {
        switch (variant) {
            default:
                IslandPresentation c = controller;
                return (RelativeLayout) c.host.imgFlex;
            case 0:
                IslandPresentation ctrl = controller;
                return (RelativeLayout) ctrl.host.imgFlex;
        }
    }

    @Override
    public final MotionLayout getMotionLayout() {
        switch (variant) {
            default:
                IslandPresentation c = controller;
                return (MotionLayout) c.host.dismissTask;
            case 0:
                IslandPresentation ctrl = controller;
                return (MotionLayout) ctrl.host.dismissTask;
        }
    }

    @Override
    public final void setExpanded(boolean expanded) {
        switch (variant) {
            default:
                // The default branch acts only while the page is current.
                if (isExpanded()) {
                    IslandPresentation c = controller;
                    CornerRadiusController h = c.host;
                    // With no live source and pending bounds set, the shared SiriSettings state
                    // runs only if a consumed rect exists for this slider's label. The fixed
                    // owner's returns are then cancelled and its content is marked hidden, after
                    // asserting the main thread.
                    if (!c.liveSource) {
                        RectF rect = c.pendingBounds;
                        if (rect != null) {
                            if (!c.liveSource && rect != null) {
                                String src = ((Defaults) h.slider).label;
                                SharedStateHolder state = SiriSettings.sharedState;
                                if (SiriSettings.consumedRect != null
                                        && src.equals(SiriSettings.consumedSource)
                                        && state != null) {
                                    state.run();
                                }
                            }
                            PolicyContinuation fixed = (PolicyContinuation) h.imgFixed;
                            ExpandedWeatherOwner.assertMainThread();
                            ((ExpandedWeatherOwner) fixed).cancelReturns();
                            ((ExpandedWeatherOwner) fixed).contentShown = false;
                        }
                    }
                    // The view is hidden unless an expand was requested.
                    if (!c.expandRequested) c.hideView();
                    // The gate is checked again after the steps above, so a return is attached
                    // only if the page is still current.
                    if (isExpanded()) {
                        ExpandedWeatherOwner fixed = (ExpandedWeatherOwner) ((PolicyContinuation) h.imgFixed);
                        // The return uses DispatchTask2 with code 2 and a CallbackDispatcher with
                        // code 8.
                        Cancelable cancellable = fixed.attachReturn(true,
                                new DispatchTask2(this, payload, motionLayout, index, 2),
                                new CallbackDispatcher(c, 8));
                        // The handle is kept for later cancellation while the controller is
                        // active, and is cancelled immediately otherwise.
                        if (c.isActive()) {
                            c.pendingCancels.add(cancellable);
                            break;
                        } else {
                            cancellable.cancel();
                        }
                    } else {
                        break;
                    }
                }
                break;
            case 0:
                // Variant 0 just collapses the controller with this page's payload, layout and
                // index.
                if (isExpanded()) {
                    IslandPresentation ctrl = controller;
                    MotionLayout layout = motionLayout;
                    int idx = index;
                    Object payload = this.payload;
                    ctrl.collapse(payload, layout, idx);
                    break;
                }
                break;
        }
    }

    @Override
    public final int[] getLocation() {
        switch (variant) {
            default:
                // The default branch reports the weather background id; variant 0 reports three
                // music view ids.
                return new int[]{R.id.bgWeatherLayout};
            case 0:
                return new int[]{
                        R.id.bgMusicNotch,
                        R.id.cardLeftBigIconParentMusic,
                        R.id.lottieParentBigMusicView
                };
        }
    }

    @Override
    public final void setListener(TaskDispatcher task) {
        switch (variant) {
            default:
                // The transition is reset to start→end at progress 0 before the deferred action is
                // scheduled.
                IslandPresentation c = controller;
                ((MotionLayout) c.host.dismissTask).setTransition(R.id.start, R.id.end);
                CornerRadiusController h = c.host;
                ((MotionLayout) h.dismissTask).setProgress(0.0f);
                Runnable deferred = new DeferredAction2(this, 27, task);
                // With a flashlight count of zero, the deferred action waits for a renderer
                // created with a TaskCompletionCallback with code 6; otherwise it runs right away.
                if (((IslandAnimationController) h.notchFixedBtn).getFlashlightCount() == 0) {
                    IslandAnimationController renderer = (IslandAnimationController) h.notchFixedBtn;
                    ActionState cancellable = renderer.createRenderer(
                            new TaskCompletionCallback(c, 6, deferred));
                    if (c.isActive()) {
                        c.pendingCancels.add(cancellable);
                        break;
                    } else {
                        cancellable.cancel();
                    }
                } else {
                    deferred.run();
                }
                break;
            case 0:
                IslandPresentation ctrl = controller;
                ((MotionLayout) ctrl.host.dismissTask).setTransition(R.id.start, R.id.end);
                CornerRadiusController hc = ctrl.host;
                ((MotionLayout) hc.dismissTask).setProgress(0.0f);
                // Variant 0 differs from the default only in using DeferredRunnable3 instead of
                // DeferredAction2 with code 27.
                Runnable deferredTask = new DeferredRunnable3(this, task, 0);
                if (((IslandAnimationController) hc.notchFixedBtn).getFlashlightCount() == 0) {
                    IslandAnimationController renderer = (IslandAnimationController) hc.notchFixedBtn;
                    ActionState cancellable = renderer.createRenderer(
                            new TaskCompletionCallback(ctrl, 6, deferredTask));
                    if (ctrl.isActive()) {
                        ctrl.pendingCancels.add(cancellable);
                    } else {
                        cancellable.cancel();
                    }
                } else {
                    deferredTask.run();
                }
                break;
        }
    }

    @Override
    public final ImageView getIconView() {
        switch (variant) {
            default:
                IslandPresentation c = controller;
                // realIcon is returned while the lock gate allows the notch, and emptyIcon
                // otherwise.
                boolean enabled = ((NativeScene) c.host.btnPlus).lockGate.canShowNotch();
                NativeWindowOwner owner = (NativeWindowOwner) c.host.host;
                return enabled ? owner.views.realIcon : owner.views.emptyIcon;
            case 0:
                IslandPresentation ctrl = controller;
                boolean enabled2 = ((NativeScene) ctrl.host.btnPlus).lockGate.canShowNotch();
                NativeWindowOwner owner2 = (NativeWindowOwner) ctrl.host.host;
                return enabled2 ? owner2.views.realIcon : owner2.views.emptyIcon;
        }
    }

    @Override
    public final View[] getPageViews() {
        // Both variants return the real and empty small layouts, in that order.
        IslandPresentation c = controller;
        switch (variant) {
            default:
                NotchViews views = ((NativeWindowOwner) c.host.host).views;
                return new View[]{views.realSmallLayout, views.emptySmallLayout};
            case 0:
                NotchViews views2 = ((NativeWindowOwner) c.host.host).views;
                return new View[]{views2.realSmallLayout, views2.emptySmallLayout};
        }
    }
}
