/*
 * Static wrappers over Android graphics, surface, view-tree and role APIs, so callers reach these
 * platform calls through one class. They cover clearing a recording canvas, creating and clipping
 * render nodes, and building, hiding or detaching SurfaceControl surfaces. They also unregister
 * frame-commit callbacks and query or request the call-screening role. Three of the methods have
 * empty bodies.
 */
package app.notch;

import android.app.role.RoleManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.RecordingCanvas;
import android.graphics.RenderNode;
import android.view.SurfaceControl;
import android.view.ViewTreeObserver;

public abstract class PlatformCompat {
    /**
     * Color 0 with mode CLEAR wipes every pixel to transparent instead of painting over the
     * existing content.
     */
    public static void clearCanvas(RecordingCanvas recordingCanvas) {
        recordingCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
    }

    public static RenderNode createRenderNode(String str) {
        return new RenderNode(str);
    }

    public static Intent createCallScreeningRoleIntent(RoleManager roleManager) {
        return roleManager.createRequestRoleIntent("android.app.role.CALL_SCREENING");
    }

    public static void enableClipToBounds(RenderNode renderNode) {
        renderNode.setClipToBounds(true);
    }

    /**
     * Same as hideSurfaceChained, but discards the returned transaction.
     */
    public static void hideSurface(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        transaction.setVisibility(surfaceControl, false);
    }

    public static SurfaceControl.Transaction hideSurfaceChained(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        return transaction.setVisibility(surfaceControl, false);
    }

    public static boolean isCallScreeningAvailable(RoleManager roleManager) {
        return roleManager.isRoleAvailable("android.app.role.CALL_SCREENING");
    }

    public static boolean isCallScreeningHeld(RoleManager roleManager) {
        return roleManager.isRoleHeld("android.app.role.CALL_SCREENING");
    }

    public static void noop() {
    }

    public static void noopBefore() {
    }

    public static void noopAfter() {
    }

    public static SurfaceControl.Builder newSurfaceControlBuilder() {
        return new SurfaceControl.Builder();
    }

    public static SurfaceControl.Transaction newSurfaceTransaction() {
        return new SurfaceControl.Transaction();
    }

    public static void removeFrameCommitCallback(ViewTreeObserver viewTreeObserver, Runnable frameCommitTask) {
        viewTreeObserver.unregisterFrameCommitCallback(frameCommitTask);
    }

    public static void removeFrameCommitListener(ViewTreeObserver viewTreeObserver, Runnable frameCommitAction) {
        viewTreeObserver.unregisterFrameCommitCallback(frameCommitAction);
    }

    /**
     * Marks the surface non-opaque, so its transparent pixels blend with content below.
     */
    public static SurfaceControl.Builder makeOpaqueFalse(SurfaceControl.Builder b) {
        return b.setOpaque(false);
    }

    /**
     * Reparenting to null detaches the surface from its parent, removing it from the displayed
     * hierarchy once the transaction is applied.
     */
    public static SurfaceControl.Transaction detachSurface(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        return transaction.reparent(surfaceControl, null);
    }
}
