/*
 * Runnable queued by a NotchResizer to apply a resize later. The constructor used fixes the kind
 * and what the source holds, a View or a PendingLayoutRequest. Both kinds stop silently if the
 * range callback is no longer valid. If the resizer's views are detached, both end the callback
 * with "size-end-blocked", and kind 1 also finishes the pending request. Kind 1 otherwise
 * recomputes size, orientation and window offset. It then hands completion to the pending request
 * or finishes the hide directly.
 */
package app.notch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class ResizeTask implements Runnable {
    // 0: resize driven by a view, 1: resize driven by a pending layout request
    public final int kind;
    public final NotchResizer controller;
    public final RangeController callback;
    public final int firstValue;
    public final Context context;
    public final int secondValue;
    public final int thirdValue;
    public final Object source;

    /**
     * The parameter order differs from the View constructor: here firstValue comes before the
     * context.
     */
    public ResizeTask(NotchResizer requester, RangeController callback, int firstValue, Context context, int secondValue, int thirdValue, PendingLayoutRequest pendingLayoutRequest) {
        this.kind = 1;
        this.controller = requester;
        this.callback = callback;
        this.firstValue = firstValue;
        this.context = context;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.source = pendingLayoutRequest;
    }

    public ResizeTask(NotchResizer requester, RangeController callback, View view, Context context, int firstValue, int secondValue, int thirdValue) {
        this.kind = 0;
        this.controller = requester;
        this.callback = callback;
        this.source = view;
        this.context = context;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }

    @Override // java.lang.Runnable
    public final void run() {
        NotchResizer requester = this.controller;
        RangeController callback = this.callback;
        if (callback != null && !callback.isStillValid()) {
            return;
        }
        // Kind 0 uses thirdValue as the progress value and passes firstValue and secondValue to
        // applyTarget.
        if (kind == 0) {
            if (!requester.isViewsDetached()) {
                NativeWindowOwner state = requester.state;
                if (callback == null) {
                    // Without a callback, the view states are restored from the source view
                    // instead of reporting progress.
                    requester.restoreViewStates((View) this.source);
                    if (state.layoutMode == 1) {
                        // 4 is View.INVISIBLE: the views are hidden in layout mode 1 before the
                        // target is applied.
                        requester.setViewVisibility(4);
                    }
                    requester.applyTarget(context, firstValue, secondValue, null, null);
                } else {
                    callback.setProgress(thirdValue);
                    if (state.layoutMode == 1) {
                        requester.setViewVisibility(4);
                    }
                    requester.applyTarget(context, firstValue, secondValue, null, callback);
                }
            } else if (callback != null) {
                callback.finish("size-end-blocked");
            }
            return;
        }
        boolean blocked = requester.isViewsDetached();
        PendingLayoutRequest pendingLayoutRequest = (PendingLayoutRequest) this.source;
        if (blocked) {
            NotchResizer.finishCallback(pendingLayoutRequest);
            if (callback != null) {
                callback.finish("size-end-blocked");
            }
            return;
        }
        // Kind 1 reports firstValue as progress and keeps thirdValue as the offset input below.
        if (callback != null) {
            callback.setProgress(firstValue);
        }
        NativeWindowOwner state = requester.state;
        // A config change skips the recomputation, finishes the pending request and ends the
        // callback with "size-stopped".
        if (state.configChanged) {
            NotchResizer.finishCallback(pendingLayoutRequest);
        } else {
            int offset = 0;
            // Clears the pending-resize flag before the new size is worked out.
            requester.resizePending = false;
            boolean isWideOrientation = requester.isWideOrientation();
            int mode = this.secondValue;
            int computeTargetSize = requester.computeTargetSize(state.service, mode);
            int resolveTargetMode = NotchResizer.resolveTargetMode(mode);
            state.setOrientationState(resolveTargetMode);
            state.setOrientation(resolveTargetMode);
            // Mode 4 takes the circle-size path and every other mode the density-height path, for
            // both the state refresh and the cross size.
            if (mode == 4) {
                state.syncCircleSize();
            } else {
                state.layoutState.sizeTracker.update();
                // Orientation mode 1 skips this preference refresh, though the cross-size step
                // below refreshes them regardless.
                if (resolveTargetMode != 1) {
                    state.refreshPrefs();
                }
            }
            int crossSize;
            if (mode == 4) {
                state.syncCircleSize();
                crossSize = state.computeCircleSize();
            } else {
                state.refreshPrefs();
                crossSize = state.computeDensityHeight();
            }
            NotchViews views = requester.viewTree;
            ViewGroup.LayoutParams layoutParams = views.realIcon.getLayoutParams();
            // The long side follows orientation: with target 300 and cross 80, a wide orientation
            // gives 300×80 and a narrow one 80×300.
            layoutParams.width = isWideOrientation ? computeTargetSize : crossSize;
            layoutParams.height = isWideOrientation ? crossSize : computeTargetSize;
            views.realIcon.setLayoutParams(layoutParams);
            int adjustedOffset = requester.adjustForOffset(computeTargetSize, thirdValue);
            // The offset stays 0 unless the display rotation is eligible or the notch mode is not
            // Flexible, in which case the stored X coordinate is used.
            if (CompatHelper.isEligibleMode(state.windowManager.getDefaultDisplay().getRotation()) || state.notchMode != VisibilityMode.Flexible) {
                offset = state.preferences.getXCoordinate();
            }
            // Detachment is checked again because the steps above run after the first check.
            if (!requester.isViewsDetached()) {
                // A non-zero adjusted offset wins in orientation state 1. Otherwise the plain
                // offset is applied unless keepOffset is set.
                if (state.orientationState == 1 && adjustedOffset != 0) {
                    requester.updateWindowOffset(adjustedOffset, isWideOrientation);
                } else if (!state.keepOffset) {
                    requester.updateWindowOffset(offset, isWideOrientation);
                }
            }
            Context context = this.context;
            // With a pending request, finishing waits for the sized layout to run the
            // ActionRunnable. Without one, finishHide runs now with the same values.
            if (pendingLayoutRequest != null) {
                pendingLayoutRequest.requestSizedLayout(computeTargetSize, crossSize,
                        new ActionRunnable(requester, context, mode, isWideOrientation, computeTargetSize, crossSize, 1));
            } else {
                requester.finishHide(context, mode, isWideOrientation, computeTargetSize, crossSize);
            }
        }
        // The callback ends when the work is issued, not when a requested sized layout finishes.
        if (callback != null) {
            callback.finish(state.configChanged ? "size-stopped" : "complete");
        }
    }
}
