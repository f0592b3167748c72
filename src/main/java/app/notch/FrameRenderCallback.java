/*
 * Takes the result of a hardware-buffer render for a PinnedSurface and decides how the finished
 * buffer reaches the screen. A stale frame (generation no longer equal to the surface's epoch, or
 * a released control) is closed and dropped. A failed render switches the surface to native
 * rendering. When the frame is current and the target is not already active, it checks that the
 * session request, island holder, registry revision and invalidate count still match. It then
 * builds a SurfaceControl.Transaction that sets the buffer, registers commit and lifecycle
 * listeners, and shows or hides the target, primary and previously scheduled surfaces. The
 * remaining early exits hand the buffer and fence to PinnedSurface.onFenceReady.
 */
package app.notch;

import android.graphics.HardwareBufferRenderer;
import android.hardware.HardwareBuffer;
import android.hardware.SyncFence;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cook.display.CookOrientationRootLayout;

import java.util.function.Consumer;

public final class FrameRenderCallback implements Consumer {
    public final PinnedSurface renderTarget;
    /**
     * The target's epoch when the render was requested, compared with target.epoch to detect stale
     * frames.
     */
    public final int generation;
    public final BufferHolder bufferHolder;
    public final SessionState layerState;
    /**
     * sessionId and epoch hold NotchViewRegistry.revision and NotchLayoutHelper.invalidateCount as
     * they were at request time. Any change since then makes the frame deferred instead of
     * committed.
     */
    public final long sessionId;
    public final long epoch;
    /**
     * Optional listeners. Each is registered only under its condition in accept, reached through
     * an IndexedCallback with index 0, 1 or 2.
     */
    public final ShowSuccessTask onRenderSuccess;
    public final MultiTaskRunnable2 onAppearing;
    public final CallErrorUpdate onDisappearing;

    public FrameRenderCallback(PinnedSurface renderTarget, int generation, BufferHolder bufferHolder,
                        SessionState layerState, long sessionId, long epoch, ShowSuccessTask onRenderSuccess,
                        MultiTaskRunnable2 onAppearing, CallErrorUpdate onDisappearing) {
        this.renderTarget = renderTarget;
        this.generation = generation;
        this.bufferHolder = bufferHolder;
        this.layerState = layerState;
        this.sessionId = sessionId;
        this.epoch = epoch;
        this.onRenderSuccess = onRenderSuccess;
        this.onAppearing = onAppearing;
        this.onDisappearing = onDisappearing;
    }

    @Override
    public final void accept(Object result) {
        final HardwareBufferRenderer.RenderResult r =
                (HardwareBufferRenderer.RenderResult) result;
        final SyncFence fence = r.getFence();
        final PinnedSurface target = renderTarget;
        final CookOrientationRootLayout layout = target.layout;
        final BufferHolder b = bufferHolder;
        // Frame from an outdated generation or for a released surface: drop it.
        if (generation != target.epoch || target.control == null) {
            // Both are closed here because this path returns without passing the fence or buffer
            // on.
            if (fence != null) fence.close();
            b.close();
            return;
        }
        // Cleared as soon as a frame for the current generation arrives, whatever its status.
        target.pending = false;
        // A failed render switches the target to native rendering, using a freshly created
        // exception.
        if (r.getStatus() != HardwareBufferRenderer.RenderResult.SUCCESS) {
            if (fence != null) fence.close();
            target.fallBackToNative(
                    new IllegalStateException("hardware render failed"));
            return;
        }
        // If the target is already active, the transaction path is skipped and the frame goes
        // straight to onFenceReady at the end.
        if (!NotchUtils.isActiveFor(target)) {
            NotchUtils.refreshActiveIsland();
            // holder is non-null only when the active island's secondaryState is this target.
            // Otherwise the frame is not treated as part of an island transition.
            NotchLayoutHolder primaryHolder =
                    NotchUtils.activeIsland;
            NotchLayoutHolder holder =
                    primaryHolder != null && primaryHolder.secondaryState == target
                            ? primaryHolder : null;
            SessionState renderRequest = layerState;
            // All four checks must hold: the request, if any, is still current; it came from the
            // holder, when there is one; and the revision and invalidate count are unchanged.
            // Example: if invalidateCount moved from 4 to 5 after this callback was built, the
            // target is marked dirty and the frame is deferred below.
            if ((renderRequest == null || NotchUtils.isCurrentRequest(renderRequest))
                    && (holder == null || renderRequest != null && renderRequest.source == holder)
                    && sessionId == NotchViewRegistry.revision
                    && epoch == NotchLayoutHelper.invalidateCount) {
                // A hidden layout that needs fallback gets the frame deferred rather than
                // committed.
                if (!target.isLayoutVisible() && target.needsFallback()) {
                    target.dirty = true;
                    PinnedSurface.onFenceReady(target, b, fence, generation);
                    return;
                }
                final NotchLayoutHolder renderHolder = holder;
                final SessionState renderSession = renderRequest;
                boolean animate = false;
                boolean revealedAtCommit = false;
                try {
                    revealedAtCommit = target.isLayoutVisible();
                    // With no holder the primary counts as settled. animate stays false in that
                    // case, because it is computed only for a holder.
                    boolean primarySettled =
                            renderHolder == null
                                    || NotchUtils.isIslandReady(renderHolder);
                    if (renderHolder != null) {
                        final AnimState animation = renderHolder.options;
                        SettingsState listener = renderSession.listener;
                        // Granted only while the options are still armed and an enabled listener
                        // carries this exact options object.
                        boolean requested =
                                animation.armed && listener != null
                                        && (AnimState) listener.payload == animation
                                        && listener.enabled;
                        animate = requested && primarySettled;
                    }
                } catch (RuntimeException e) {
                    if (fence != null) fence.close();
                    target.fallBackToNative(e);
                    return;
                }
                // When the target is the holder's fallback surface and no animated reveal will
                // happen, the island is marked visible and the frame deferred instead of
                // committed.
                if (renderHolder != null
                        && renderHolder.fallbackState == target
                        && (!animate || !revealedAtCommit)) {
                    NotchUtils.markIslandVisible(renderHolder, renderSession);
                    PinnedSurface.onFenceReady(target, b, fence, generation);
                    return;
                }
                try {
                    PlatformCompat.noopBefore();
                    final SurfaceControl.Transaction tx = PlatformCompat.newSurfaceTransaction();
                    try {
                        WindowManager.LayoutParams wlp =
                                (WindowManager.LayoutParams) layout.getLayoutParams();
                        // Effective alpha combines the window's layout-param alpha with the view's
                        // own alpha. For example, 0.5 × 0.8 gives 0.4 for the surface.
                        float windowAlpha = wlp.alpha * layout.getAlpha();
                        // Visible only if the layout was visible when checked and, during an
                        // island transition, the animated reveal was granted.
                        target.visible = revealedAtCommit
                                && (renderHolder == null || animate);

                        // layoutMode 1 selects the empty view variant; any other mode selects the
                        // real one.
                        String collapsedIvName =
                                layout.layoutMode == 1
                                        ? "collapsed_empty_iv"
                                        : "collapsed_real_iv";
                        View collapsedIv = layout.findViewByName(collapsedIvName);
                        int collapseWidth = -1;
                        if (collapsedIv != null) {
                            ViewGroup.LayoutParams lp = collapsedIv.getLayoutParams();
                            // MATCH_PARENT and WRAP_CONTENT are negative, so they fall through to
                            // the measured width. -1 remains if the view is missing.
                            collapseWidth = lp != null && lp.width >= 0
                                    ? lp.width : collapsedIv.getWidth();
                        }
                        String expandedIvName = layout.layoutMode == 1
                                ? "collapsed_empty_iv"
                                : "collapsed_real_iv";
                        View expandedIv = layout.findViewByName(expandedIvName);
                        int expandWidth = -1;
                        if (expandedIv != null) {
                            ViewGroup.LayoutParams lp = expandedIv.getLayoutParams();
                            expandWidth = lp != null && lp.height >= 0
                                    ? lp.height : expandedIv.getHeight();
                        }
                        // Shared motion is consumed only when the target becomes visible and the
                        // layout holds an active ticket. The flag is passed to the commit
                        // listener.
                        boolean consumeSharedMotion =
                                target.visible
                                        && NotchOrientation.isLayoutTicketActive(layout);

                        if (target.visible) {
                            // Every listener in this block is delivered on the main executor of
                            // the layout's context.
                            TransactionUtils.addCommitListener(tx, layout.getContext().getMainExecutor(),
                                    new TransactionCommitListener2(
                                        this, collapseWidth, expandWidth,
                                        consumeSharedMotion));
                        }

                        if (target.visible && onRenderSuccess != null) {
                            TransactionUtils.addSuccessListener(tx, layout.getContext().getMainExecutor(),
                                    new IndexedCallback(this, 0));
                        }

                        if (revealedAtCommit && onAppearing != null) {
                            TransactionUtils.addAppearListener(tx, layout.getContext().getMainExecutor(),
                                    new IndexedCallback(this, 1));
                        }

                        if (target.visible && onDisappearing != null) {
                            TransactionUtils.addDisappearListener(tx, layout.getContext().getMainExecutor(),
                                    new IndexedCallback(this, 2));
                        }

                        // The buffer is attached before the visibility decisions below.
                        // FenceConsumer is the release callback the system invokes once the buffer
                        // is no longer in use.
                        TransactionUtils.applyBuffer(tx
                                        .setBuffer(target.control, b.buffer,
                                                fence, new FenceConsumer(this)),
                                target.control);
                        // If this layout had another surface scheduled, that surface is hidden in
                        // the same transaction, so both changes land together. The schedule is
                        // then cleared.
                        if (target.visible && layout == PinnedSurface.scheduledLayout.get()) {
                            PinnedSurface owner =
                                    (PinnedSurface) PinnedSurface.scheduledSurface.get();
                            if (owner != null && owner.control != null) {
                                PlatformCompat.hideSurface(tx, owner.control);
                                owner.visible = false;
                                owner.scheduledAt = 0L;
                            }
                            PinnedSurface.clearScheduled();
                        }
                        boolean rendered = target.visible;
                        if (rendered && renderHolder != null) {
                            NotchLayoutHolder renderTransition = renderHolder;
                            PinnedSurface primary =
                                    renderTransition.primaryState;
                            AnimState animation =
                                    renderTransition.options;
                            SettingsState listener = renderSession.listener;
                            // Re-evaluated just before committing. If the arming no longer holds,
                            // this branch applies nothing and the transaction is only closed
                            // afterwards.
                            boolean finalAnimate =
                                    animation.armed && listener != null
                                            && (AnimState) listener.payload == animation
                                            && listener.enabled;
                            if (finalAnimate) {
                                // The target appears at window alpha while the primary is hidden
                                // in the same transaction, handing the island from the primary to
                                // this surface.
                                SurfaceHelper.showSurface(
                                        tx.setAlpha(target.control, windowAlpha),
                                        target.control);
                                if (primary.control != null) {
                                    PlatformCompat.hideSurface(tx, primary.control);
                                }
                                tx.apply();
                                // Disarmed so the reveal does not trigger again. If this holder is
                                // still the active island, it is cleared and the primary is marked
                                // hidden and unscheduled.
                                animation.armed = false;
                                if (NotchUtils.activeIsland == renderTransition) {
                                    NotchUtils.activeIsland = null;
                                    primary.visible = false;
                                    primary.scheduledAt = 0L;
                                    renderTransition.secondaryRoot.invalidateSuper();
                                }
                            }
                        } else {
                            // Without an island reveal, the target is shown at window alpha or
                            // kept at alpha 0, according to target.visible.
                            SurfaceHelper.setSurfaceVisible(tx
                                            .setAlpha(target.control,
                                                    rendered ? windowAlpha : 0f),
                                    target.control, target.visible);
                            tx.apply();
                        }
                        // The first committed frame sets active and redraws the layout once.
                        if (!target.active) {
                            target.active = true;
                            layout.invalidateSuper();
                        }
                    } catch (Throwable t2) {
                        // On failure the transaction is still closed, and any close error is
                        // attached as suppressed before rethrowing to the outer handler.
                        try { tx.close(); } catch (Throwable t3) { t2.addSuppressed(t3); }
                        throw t2;
                    }
                    tx.close();
                } catch (RuntimeException e) {
                    target.fallBackToNative(e);
                } finally {
                    // The fence is closed on every path out of the transaction block, whether it
                    // succeeded or fell back.
                    if (fence != null) fence.close();
                }
                // If the target ended up hidden during an island transition, the island is still
                // marked visible.
                if (renderHolder != null && !target.visible) {
                    NotchUtils.markIslandVisible(renderHolder, renderSession);
                }
                if (target.dirty) {
                    layout.invalidateSuper();
                }
                return;
            }
            // The request or counters changed, so the target is marked dirty and the frame is
            // deferred.
            target.dirty = true;
            PinnedSurface.onFenceReady(target, b, fence, generation);
            return;
        }
        PinnedSurface.onFenceReady(target, b, fence, generation);
    }

}
