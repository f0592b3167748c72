/*
 * Renders a CookOrientationRootLayout's rotation container into its own SurfaceControl, sized to
 * the fixed portrait dimensions so the buffers do not change with rotation. update() lazily builds
 * the surface control, render node and three buffers, then compares offsets, size, alpha and
 * version with a snapshot to set the dirty flag. draw() records the container into the render
 * node, submits it to the first idle buffer's renderer and hands the result to
 * FrameRenderCallback. onFenceReady returns that buffer to the pool, and epoch checks drop frames
 * that outlive release(). Static weak references, shared by every instance, hold one pending
 * surface and one scheduled orientation handoff.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.graphics.HardwareBufferRenderer;
import android.graphics.PorterDuff;
import android.graphics.RecordingCanvas;
import android.graphics.RenderNode;
import android.hardware.SyncFence;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceControl;
import android.view.View;
import android.view.WindowManager;

import cook.display.CookOrientationRootLayout;

import java.lang.ref.WeakReference;
import java.time.Duration;

public final class PinnedSurface {
    /**
     * Owning view; it supplies the size, offsets, alpha and mode, and it is used to post fence
     * retries and request redraws.
     */
    public final CookOrientationRootLayout layout;
    public SurfaceParent helper;
    public SurfaceControl control;
    public int nativeWidth;
    public int nativeHeight;
    public RenderNode renderNode;
    /**
     * Created as three holders of native size; draw() takes the first one that is idle and not
     * closed, and release() closes all of them and nulls the array.
     */
    public BufferHolder[] buffers;
    /**
     * Set when draw() submits a frame; while it is true, draw() returns without recording.
     * release() resets it.
     */
    public boolean pending;
    /**
     * Set by update() when a tracked input changes. It is cleared when draw() takes a frame, and
     * by hidePhysical() and release(). onFenceReady requests another pass when it is still set
     * after a buffer frees up.
     */
    public boolean dirty;
    public boolean visible;
    /**
     * Captured by draw() and scheduleFor() for each frame or task; only release() increments it.
     */
    public int epoch;
    public boolean active;
    public boolean closed;
    /**
     * Main-looper handler that runs the delayed OrientationApplyTask posted by scheduleFor().
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set together with scheduledLayout by scheduleFor() and cleared together by clearScheduled();
     * weak so the static slot does not keep a surface or layout alive.
     */
    public static WeakReference scheduledSurface = new WeakReference(null);
    public static WeakReference scheduledLayout = new WeakReference(null);
    /**
     * Incremented on each scheduleFor() call; the new value is passed to the task as its token,
     * e.g. 4 becomes 5.
     */
    public static long generation;
    /**
     * Most recent surface in layoutMode 2 to reach update(); it is the only candidate
     * scheduleFor() will hand to another layout.
     */
    public static WeakReference pendingSurface = new WeakReference(null);
    /**
     * Starts at -1 while version starts at 0, so the first update() always sees a change and marks
     * the surface dirty.
     */
    public long lastVersion = -1;
    public long version;
    public int lastWidth;
    public int lastHeight;
    public int lastOffsetX;
    public int lastOffsetY;
    /**
     * -1 cannot equal a real product of two alphas in the 0..1 range, so the first comparison in
     * update() always differs.
     */
    public float lastAlpha = -1.0f;
    public int bufferIndex = -1;
    public int lastRotation = -1;
    /**
     * Uptime in milliseconds when this surface was scheduled, or 0 when it is not; shouldDefer()
     * measures its 500 ms window from here.
     */
    public long scheduledAt;

    /** Without a valid surface control no transaction can carry the frame, so the fallback path is taken. */
    public boolean needsFallback() {
        return control == null || !control.isValid();
    }

    public PinnedSurface(CookOrientationRootLayout layout) {
        this.layout = layout;
    }

    // Called when a buffer finished rendering; waits for the fence before marking the buffer reusable.
    public static void onFenceReady(PinnedSurface surface, BufferHolder buffer, SyncFence fence, int frameEpoch) {
        // A frame from an older epoch, or one whose buffer was already closed, skips to the end,
        // where its fence and buffer are closed instead of being returned to the pool.
        if (frameEpoch == surface.epoch && !buffer.closed) {
            CookOrientationRootLayout layout = surface.layout;
            if (fence != null && fence.isValid()) {
                Duration duration = Duration.ZERO;
                // The fence has not signaled yet, so the check is reposted on the next animation
                // frame through FencedRunnable. The early return keeps the fence open for that
                // retry.
                if (!SurfaceCompat.isFenceSignaled(fence)) {
                    layout.postOnAnimation(new FencedRunnable(surface, buffer, fence, frameEpoch));
                    return;
                }
            }
            if (fence != null) {
                fence.close();
            }
            // From here draw() may pick this buffer again.
            buffer.idle = true;
            // A change arrived while no buffer was idle (draw() returns early in that case), so a
            // redraw is requested now that one is free.
            if (surface.dirty) {
                layout.invalidateSuper();
            }
            return;
        }
        if (fence != null) {
            fence.close();
        }
        buffer.close();
    }

    /**
     * Resetting scheduledAt to 0 ends any deferral that shouldDefer() grants for this surface.
     */
    public static void clearScheduled() {
        PinnedSurface surface = (PinnedSurface) scheduledSurface.get();
        scheduledSurface.clear();
        scheduledLayout.clear();
        if (surface != null) {
            surface.scheduledAt = 0L;
        }
    }

    /**
     * Posts a 500 ms delayed handoff of the pending surface to target. It returns false when
     * target is not in fixed mode, when the pending surface has no control or is hidden, when the
     * accessibility services differ, when owner is set but is not the surface's own layout, or
     * when target is already scheduled.
     */
    public static boolean scheduleFor(CookOrientationRootLayout target, CookOrientationRootLayout owner) {
        PinnedSurface surface = (PinnedSurface) pendingSurface.get();
        if (target == null || !NotchOrientation.isFixedModeLayout(target) || surface == null || surface.control == null || !surface.visible) {
            return false;
        }
        CookOrientationRootLayout owningLayout = surface.layout;
        if (owningLayout.accessibilityService != target.accessibilityService) {
            return false;
        }
        if (owner == null || owningLayout == owner) {
            // Scheduling the same target again would post a second task and restart the deferral
            // window, so it is refused.
            if (scheduledLayout.get() == target) {
                return false;
            }
            NotchUtils.dismissIsland(null, surface);
            scheduledLayout = new WeakReference(target);
            scheduledSurface = new WeakReference(surface);
            long token = 1 + generation;
            generation = token;
            int frameEpoch = surface.epoch;
            // This timestamp and the 500 ms delay below match the window in which shouldDefer()
            // keeps a non-mode-1 surface deferred.
            surface.scheduledAt = SystemClock.uptimeMillis();
            OrientationApplyTask task = new OrientationApplyTask(token, surface, target, frameEpoch);
            handler.postDelayed(task, 500);
            return true;
        }
        return false;
    }

    /**
     * Handles a failure in update(). It dismisses any island that uses this surface, then
     * releases. A cleanup failure is attached to t as suppressed and is not thrown. closed is set
     * regardless, so later update() calls return at once, and invalidate() lets the layout redraw
     * without the surface.
     */
    public final void fallBackToNative(RuntimeException t) {
        CookOrientationRootLayout layout = this.layout;
        NotchLayoutHolder batch = NotchUtils.activeIsland;
        if (batch != null && (batch.primaryState == this || batch.secondaryState == this)) {
            NotchUtils.dismissIsland(null, null);
        }
        Log.w("CookPinnedSurface", "physical surface unavailable; native fallback", t);
        try {
            release();
        } catch (RuntimeException cleanupFailure) {
            t.addSuppressed(cleanupFailure);
        } finally {
            this.closed = true;
            layout.invalidate();
        }
    }

    /**
     * True only when the surface is open, active and visible and has a control.
     */
    public final boolean isReady() {
        return (this.closed || !this.active || !this.visible || this.control == null) ? false : true;
    }

    public final void update() {
        CookOrientationRootLayout layout = this.layout;
        // Status codes passed to PinnedReceipts here and below record how far each pass got.
        PinnedReceipts.updatePinnedPosition(layout, this, 2);
        // When effects are disallowed or the layout leaves fixed mode, everything is torn down,
        // not just hidden.
        if (!ViewEffectUtils.isEffectsAllowed() || !NotchOrientation.isFixedModeLayout(layout)) {
            release();
            return;
        }
        if (this.closed || NotchUtils.isActiveFor(this)) {
            return;
        }
        // Only surfaces in layoutMode 2 register as the candidate that scheduleFor() can hand
        // over.
        if (layout.layoutMode == 2) {
            pendingSurface = new WeakReference(this);
        }
        if (layout.isContentHidden()) {
            updateVisibility();
            PinnedReceipts.updatePinnedPosition(layout, this, 15);
            return;
        }
        // In mode 1 with auto-hide on, a collapsed view that is hidden or below 0.99 alpha bumps
        // NotchOrientation's generation.
        if (layout.layoutMode == 1 && NotchOrientation.shouldAutoHide()) {
            View collapsedView = layout.findViewByName("layoutEmptyCollapsed");
            if (collapsedView != null && (collapsedView.getVisibility() != View.VISIBLE || collapsedView.getAlpha() < 0.99f)) {
                NotchOrientation.bumpGeneration();
            }
        }
        // While deferring, the current frame stays on screen and NotchOrientation is notified.
        // Drawing continues only in mode 1 when the collapsed view is visible and both its alpha
        // and the window alpha are at least 0.99.
        if (shouldDefer()) {
            View collapsedView = layout.findViewByName("layoutEmptyCollapsed");
            float windowAlpha = ((WindowManager.LayoutParams) layout.getLayoutParams()).alpha;
            if (layout.layoutMode != 1 || collapsedView == null || collapsedView.getVisibility() != View.VISIBLE || collapsedView.getAlpha() < 0.99f || windowAlpha < 0.99f) {
                NotchOrientation.onLayoutChanged(layout);
                PinnedReceipts.updatePinnedPosition(layout, this, 15);
                return;
            }
        }
        // onLayoutChanged may change the state, so the island check and visibility are tested
        // again. If the layout has become visible, control falls through to drawing.
        if (!isLayoutVisible()) {
            if (this.visible) {
                NotchOrientation.onLayoutChanged(layout);
            }
            if (NotchUtils.isActiveFor(this)) {
                return;
            }
            if (!isLayoutVisible()) {
                updateVisibility();
                return;
            }
        }
        if (layout.containerWidth <= 0 || layout.containerHeight <= 0) {
            PinnedReceipts.updatePinnedPosition(layout, this, 16);
            return;
        }
        try {
            // Creation runs once per lifetime of a control; release() nulls control so the next
            // update() rebuilds everything.
            if (this.control == null) {
                AccessibilityService service = AppHolder.getService();
                if (service == null || layout.getDisplay() == null) {
                    PinnedReceipts.updatePinnedPosition(layout, this, 16);
                    return;
                }
                // The helper is attached once and reused, so a control rebuilt after hiding keeps
                // the same parent until release() closes it.
                if (this.helper == null) {
                    this.helper = SurfaceParent.attach(service, new DelayedRunnable(layout, 9), new CallbackDispatcher(this, 17));
                }
                SurfaceParent parent = this.helper;
                SurfaceParent.checkMainThread();
                if (parent.released || !parent.registry.enabled) {
                    PinnedReceipts.updatePinnedPosition(layout, this, 16);
                    return;
                }
                // The buffer size comes from NotchOrientation's portrait dimensions and not from
                // the current container, so a rotation never resizes the buffers; draw() centers
                // the container inside this area.
                int iWidthRaw = this.nativeWidth = NotchOrientation.portraitWidth;
                int iHeightRaw = this.nativeHeight = NotchOrientation.portraitHeight;
                if (iWidthRaw <= 0 || iHeightRaw <= 0) {
                    PinnedReceipts.updatePinnedPosition(layout, this, 16);
                    return;
                }
                PlatformCompat.noopBefore();
                this.renderNode = PlatformCompat.createRenderNode("CookFixedPortrait-" + layout.layoutMode);
                RenderNodeBounds.setBounds(this.renderNode, this.nativeWidth, this.nativeHeight);
                PlatformCompat.enableClipToBounds(this.renderNode);
                // With three buffers, up to three frames can be in use or waiting on fences; when
                // none is idle, draw() skips the frame.
                this.buffers = new BufferHolder[]{
                        new BufferHolder(this.nativeWidth, this.nativeHeight),
                        new BufferHolder(this.nativeWidth, this.nativeHeight),
                        new BufferHolder(this.nativeWidth, this.nativeHeight)};
                PlatformCompat.noopBefore();
                this.control = SurfaceCompat.configureBuilder(PlatformCompat.makeOpaqueFalse(PlatformCompat.newSurfaceControlBuilder().setName("CookFixedPhysical-" + layout.layoutMode).setBufferSize(this.nativeWidth, this.nativeHeight))).build();
                this.helper.reparentTo(this.control);
                PlatformCompat.noopBefore();
                try (SurfaceControl.Transaction tx = PlatformCompat.newSurfaceTransaction()) {
                    // The layer value equals layoutMode, so a surface with a higher mode is
                    // layered higher.
                    SurfaceCompat.commitSurface(SurfaceCompat.prepareSurface(tx, this.control).setLayer(this.control, layout.layoutMode), this.control).apply();
                }
                Log.d("CookPinnedSurface", "physical buffer created role=" + layout.layoutMode + " nativeSize=" + this.nativeWidth + "x" + this.nativeHeight + " rotationIndependent=true");
            }
            int offsetX = NotchOrientation.insetX + layout.offsetX + LockScreenDotAnimator.getOffsetX(layout);
            int insetY = NotchOrientation.insetY;
            WobbleState ws = LockScreenDotAnimator.getStateFor(layout);
            int offsetY = insetY + (ws != null ? ws.offsetY : 0);
            // Effective opacity is window alpha times view alpha, e.g. 0.5 × 0.8 = 0.4; it is
            // compared, not applied, here.
            float targetAlpha = ((WindowManager.LayoutParams) layout.getLayoutParams()).alpha * layout.getAlpha();
            long lastVersion = this.lastVersion;
            long version = this.version;
            // Any change in the snapshot, or a surface not yet visible, marks the frame dirty;
            // e.g. offsetX going from 12 to 14 triggers a redraw, while an identical pass leaves
            // draw() returning early.
            if (lastVersion != version || this.lastWidth != layout.containerWidth || this.lastHeight != layout.containerHeight || this.lastOffsetX != offsetX || this.lastOffsetY != offsetY || this.lastAlpha != targetAlpha || !this.visible) {
                this.lastVersion = version;
                this.lastWidth = layout.containerWidth;
                this.lastHeight = layout.containerHeight;
                this.lastOffsetX = offsetX;
                this.lastOffsetY = offsetY;
                this.lastAlpha = targetAlpha;
                this.dirty = true;
            }
            draw();
        } catch (RuntimeException t) {
            fallBackToNative(t);
        }
    }

    public final void updateVisibility() {
        if (NotchUtils.isActiveFor(this)) {
            return;
        }
        NotchLayoutHolder staticIsland = NotchUtils.activeIsland;
        // An island whose fallback and secondary states both point here is refreshed once; if that
        // still holds, the surface is left as it is.
        if (staticIsland != null && staticIsland.fallbackState == this && staticIsland.secondaryState == this) {
            NotchUtils.refreshActiveIsland();
            NotchLayoutHolder staticIsland2 = NotchUtils.activeIsland;
            if (staticIsland2 != null && staticIsland2.fallbackState == this && staticIsland2.secondaryState == this) {
                return;
            }
        }
        // While deferring, the surface stays shown and only the status is recorded; otherwise it
        // is hidden.
        if (shouldDefer()) {
            PinnedReceipts.updatePinnedPosition(this.layout, this, 15);
        } else {
            hidePhysical();
        }
    }

    public final void hidePhysical() {
        CookOrientationRootLayout parent = this.layout;
        PinnedReceipts.updatePinnedPosition(parent, this, 14);
        // Clearing dirty on every call stops a queued change from redrawing into a hidden surface.
        this.dirty = false;
        if (this.control != null && this.visible) {
            // visible is cleared before the transaction, so the surface counts as hidden even when
            // the transaction throws and the error is swallowed.
            this.visible = false;
            try {
                PlatformCompat.noopBefore();
                try (SurfaceControl.Transaction tx = PlatformCompat.newSurfaceTransaction()) {
                    PlatformCompat.hideSurfaceChained(tx, this.control).apply();
                }
            } catch (RuntimeException e) {
            }
            // The log reports alpha -1 when the params are not window params; flag 16 is
            // FLAG_NOT_TOUCHABLE.
            WindowManager.LayoutParams wp = parent.getLayoutParams() instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) parent.getLayoutParams() : null;
            float alpha = wp == null ? -1.0f : wp.alpha;
            Log.d("CookPinnedSurface", "physical content hidden role=" + this.layout.layoutMode + " root_visible=" + this.layout.isShownOnWindow() + " native_visible=" + this.layout.isCollapsedViewVisible() + " window_alpha=" + alpha + " not_touchable=" + (wp == null || (wp.flags & 16) != 0) + " duo_owner=" + this.layout.isContentHidden());
        }
    }

    /**
     * Deferral needs a visible surface with a control, an attached layout and auto-hide on. Mode 1
     * then always defers; other modes defer only while this is the scheduled surface with a live
     * target and less than 500 ms has passed, e.g. scheduled at 10000 ms, it defers at 10300 ms
     * but not at 10500 ms.
     */
    public final boolean shouldDefer() {
        if (this.visible && this.control != null) {
            CookOrientationRootLayout layout = this.layout;
            if (layout.isAttachedToWindow() && NotchOrientation.shouldAutoHide()) {
                if (layout.layoutMode == 1) {
                    return true;
                }
                if (scheduledSurface.get() != this || scheduledLayout.get() == null || this.scheduledAt <= 0 || SystemClock.uptimeMillis() - this.scheduledAt >= 500) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    public final void draw() {
        // The guards run in this order, and each records its own status: island active, no
        // control, frame pending, nothing dirty, layout not visible, then no idle buffer.
        if (NotchUtils.isActiveFor(this)) {
            return;
        }
        SurfaceControl control = this.control;
        CookOrientationRootLayout layout = this.layout;
        if (control == null) {
            PinnedReceipts.updatePinnedPosition(layout, this, 16);
            return;
        }
        if (this.pending) {
            PinnedReceipts.updatePinnedPosition(layout, this, 17);
            return;
        }
        if (!this.dirty) {
            PinnedReceipts.updatePinnedPosition(layout, this, 18);
            return;
        }
        if (!isLayoutVisible()) {
            PinnedReceipts.updatePinnedPosition(layout, this, 14);
            return;
        }
        BufferHolder slot = null;
        for (BufferHolder candidate : this.buffers) {
            if (candidate.idle && !candidate.closed) {
                slot = candidate;
                break;
            }
        }
        if (slot == null) {
            PinnedReceipts.updatePinnedPosition(layout, this, 19);
            return;
        }
        // Epoch and counters are captured before submission so the callback can compare them once
        // rendering finishes.
        int frameEpoch = this.epoch;
        long drawIndex = NotchViewRegistry.revision;
        long originalY = NotchLayoutHelper.invalidateCount;
        // The slot is taken and dirty cleared before recording, so a change made while rendering
        // sets dirty again and gets its own frame.
        slot.idle = false;
        this.pending = true;
        this.dirty = false;
        ShowSuccessTask preAction = PopupRegistry.findCandidates(layout);
        MultiTaskRunnable2 postAction = NotchLayoutHelper.createAnimationTask(layout);
        PinnedReceipts.updatePinnedPosition(layout, this, 20);
        PinnedReceipts.pruneAll();
        PinnedReceipt receipt = (PinnedReceipt) PinnedReceipts.pinnedByLayout.get(layout);
        CallErrorUpdate failurePlan;
        // The receipt's state is set to 4 when it is not current and 5 when it is not ready. It is
        // 7 when its root's version has reached minSequence, e.g. 8 against 5, and that case alone
        // builds a failure plan; otherwise it is 6. Any exception retires the receipt.
        if (receipt != null) {
            try {
                if (!receipt.isCurrent()) {
                    receipt.state = 4;
                    failurePlan = null;
                } else if (!receipt.readyCheck.getAsBoolean()) {
                    receipt.state = 5;
                    failurePlan = null;
                } else {
                    long latestVersion = receipt.rootRecord.version;
                    if (latestVersion >= receipt.minSequence) {
                        receipt.state = 7;
                        failurePlan = new CallErrorUpdate(receipt, layout, latestVersion, 12);
                    } else {
                        receipt.state = 6;
                        failurePlan = null;
                    }
                }
            } catch (RuntimeException variable) {
                receipt.retire();
                failurePlan = null;
            }
        } else {
            failurePlan = null;
        }
        RecordingCanvas canvas = this.renderNode.beginRecording(this.nativeWidth, this.nativeHeight);
        PorterDuff.Mode mode = PorterDuff.Mode.CLEAR;
        PlatformCompat.clearCanvas(canvas);
        // The container is centered horizontally in the native buffer and then offset, e.g. (1080
        // − 400) × 0.5 = 340, plus insetX 0 and offsetX 10, gives 350.
        float offsetX = (this.nativeWidth - layout.containerWidth) * 0.5f + NotchOrientation.insetX + layout.offsetX + LockScreenDotAnimator.getOffsetX(layout);
        int insetY = NotchOrientation.insetY;
        WobbleState ws = LockScreenDotAnimator.getStateFor(layout);
        canvas.translate(offsetX, (ws == null ? 0 : ws.offsetY) + insetY);
        NotchUtils.refreshActiveIsland();
        NotchLayoutHolder island = NotchUtils.activeIsland;
        // The island is used only when its secondary state is this surface; a SessionState
        // snapshot of it becomes the pending island for this frame.
        if (island == null || island.secondaryState != this) {
            island = null;
        }
        SessionState exactBatch;
        if (island == null) {
            exactBatch = null;
        } else {
            exactBatch = new SessionState(island);
            NotchUtils.pendingIsland = exactBatch;
        }
        try {
            View container;
            boolean drewNative;
            if (!layout.isContentHidden() && (container = layout.rotationContainer) != null) {
                container.draw(canvas);
                drewNative = true;
            } else {
                drewNative = false;
            }
            if (exactBatch != null) {
                exactBatch.dirty = drewNative;
            }
        } finally {
            NotchUtils.updateReadyState(exactBatch);
            this.renderNode.endRecording();
        }
        slot.renderer.setContentRoot(this.renderNode);
        // The render runs asynchronously; FrameRenderCallback gets the epoch, slot and snapshots
        // captured above on the main executor.
        slot.renderer.obtainRenderRequest().draw(layout.getContext().getMainExecutor(), new FrameRenderCallback(this, frameEpoch, slot, exactBatch, drawIndex, originalY, preAction, postAction, failurePlan));
    }

    /**
     * Requires an attached and shown layout, view alpha and window alpha above 0.001, and a
     * visible collapsed view. Mode 2 also needs an active scroller or an active layout ticket.
     */
    public final boolean isLayoutVisible() {
        CookOrientationRootLayout thisLayout = this.layout;
        if (!thisLayout.isAttachedToWindow() || !thisLayout.isShownOnWindow() || thisLayout.getAlpha() <= 0.001f) {
            return false;
        }
        if ((thisLayout.getLayoutParams() instanceof WindowManager.LayoutParams) && ((WindowManager.LayoutParams) thisLayout.getLayoutParams()).alpha > 0.001f && thisLayout.isCollapsedViewVisible()) {
            return thisLayout.layoutMode != 2 || thisLayout.isScrollerActive() || NotchOrientation.isLayoutTicketActive(thisLayout);
        }
        return false;
    }

    public final void release() {
        NotchLayoutHolder currentIsland = NotchUtils.activeIsland;
        if (currentIsland != null && (currentIsland.primaryState == this || currentIsland.secondaryState == this)) {
            NotchUtils.dismissIsland(null, null);
        }
        PinnedReceipts.pruneAll();
        PinnedReceipt linkedReceipt = (PinnedReceipt) PinnedReceipts.pinnedByLayout.get(this.layout);
        // Only a receipt whose root is this surface is retired; a receipt for the same layout but
        // another surface is kept.
        if (linkedReceipt != null && linkedReceipt.rootRecord == this) {
            linkedReceipt.retire();
        }
        if (scheduledSurface.get() == this) {
            clearScheduled();
        }
        // The target of a scheduled handoff is going away, so the scheduled surface is cleared and
        // asked to re-evaluate, since it may have been deferring while waiting.
        if (scheduledLayout.get() == this.layout) {
            PinnedSurface oldScheduled = (PinnedSurface) scheduledSurface.get();
            clearScheduled();
            if (oldScheduled != null) {
                oldScheduled.updateVisibility();
            }
        }
        if (pendingSurface.get() == this) {
            pendingSurface.clear();
        }
        this.active = false;
        this.visible = false;
        this.dirty = false;
        // Bumping epoch makes onFenceReady treat in-flight frames as stale and close their
        // buffers.
        this.epoch++;
        if (this.control != null) {
            // Hide, reset and detach failures are ignored so that the control is still released
            // below.
            try {
                PlatformCompat.noopBefore();
                try (SurfaceControl.Transaction tx = PlatformCompat.newSurfaceTransaction()) {
                    PlatformCompat.detachSurface(SurfaceCompat.resetSurface(PlatformCompat.hideSurfaceChained(tx, this.control), this.control), this.control).apply();
                }
            } catch (RuntimeException cleanup) {
            }
            this.control.release();
            this.control = null;
        }
        // Each cleanup step still runs after an earlier one fails. The first failure is kept,
        // later ones are added as suppressed, and it is thrown only after every field is reset.
        // helper and renderNode are nulled only when their own cleanup succeeds.
        RuntimeException first = null;
        SurfaceParent parent = this.helper;
        if (parent != null) {
            try {
                parent.close();
                this.helper = null;
            } catch (RuntimeException cleanup2) {
                first = cleanup2;
            }
        }
        BufferHolder[] bufferHolderArr = this.buffers;
        if (bufferHolderArr != null) {
            for (BufferHolder slot : bufferHolderArr) {
                try {
                    slot.close();
                } catch (RuntimeException cleanup3) {
                    if (first == null) {
                        first = cleanup3;
                    } else {
                        first.addSuppressed(cleanup3);
                    }
                }
            }
            this.buffers = null;
        }
        RenderNode renderNode = this.renderNode;
        if (renderNode != null) {
            try {
                renderNode.discardDisplayList();
                this.renderNode = null;
            } catch (RuntimeException cleanup4) {
                if (first == null) {
                    first = cleanup4;
                } else {
                    first.addSuppressed(cleanup4);
                }
            }
        }
        // These resets restore the initial sentinels, so the next update() rebuilds at the current
        // portrait size and treats every input as changed.
        this.pending = false;
        this.nativeWidth = 0;
        this.nativeHeight = 0;
        this.lastVersion = -1L;
        this.lastAlpha = -1.0f;
        this.lastRotation = -1;
        this.bufferIndex = -1;
        if (first != null) {
            throw first;
        }
    }
}
