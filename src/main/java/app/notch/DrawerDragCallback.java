package app.notch;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Drag callback for the drawer on the edgeGravity side. viewDragHelper must be assigned before any
 * drag event arrives.
 */
public final class DrawerDragCallback extends ContextHelper {
    private static final int CLOSE_DELAY = 160;

    public final DrawerLayout drawerLayout;
    public final TaskRunnable2 closeRunnable;
    public DragHelper viewDragHelper;
    public final int edgeGravity;

    public DrawerDragCallback(DrawerLayout drawerLayout, int peekEdge) {
        this.drawerLayout = drawerLayout;
        closeRunnable = new TaskRunnable2(this, 23);
        edgeGravity = peekEdge;
    }

    @Override public int getViewHorizontalDragRange(View v) { return DrawerLayout.l(v) ? v.getWidth() : 0; }

    @Override
    public void onEdgeDragStarted(int edgeFlags, int pointerId) {
        // Bit 1 of edgeFlags selects the gravity-3 drawer, otherwise gravity 5. It is captured
        // only when g returns 0 for it.
        View peek = (edgeFlags & 1) == 1 ? drawerLayout.d(3) : drawerLayout.d(5);
        if (peek != null && drawerLayout.g(peek) == 0) viewDragHelper.captureChildView(peek, pointerId);
    }

    /**
     * Every edge touch posts the close runnable to run 160 ms later.
     */
    @Override public void onEdgeTouched() { drawerLayout.postDelayed(closeRunnable, CLOSE_DELAY); }

    @Override
    public void onViewCaptured(View v, int pointerId) {
        ((DrawerParams) v.getLayoutParams()).peeking = false;
        // Takes the drawer on the side opposite edgeGravity, with 3 and 5 swapped.
        int y = edgeGravity == 3 ? 5 : 3;
        View drawerView = drawerLayout.d(y);
        if (drawerView != null) drawerLayout.b(drawerView, true);
    }

    @Override public void onViewDragStateChanged(int n) { drawerLayout.s(viewDragHelper.capturedView, n); }

    @Override
    public void onViewPositionChanged(View v, int left, int top) {
        // Fraction of the drawer on screen. Example: width 300, gravity-3 drawer at left -120
        // gives (-120 + 300) / 300 = 0.6. At 0 the view turns INVISIBLE (4), otherwise VISIBLE
        // (0).
        float f = (drawerLayout.a(v, 3) ? (float) (left + v.getWidth()) : drawerLayout.getWidth() - left) / v.getWidth();
        drawerLayout.o(v, f);
        v.setVisibility(f == 0.0F ? 4 : 0);
        drawerLayout.invalidate();
    }

    @Override
    public void onViewReleased(View v, float xVelocity, float yVelocity) {
        float f = ((DrawerParams) v.getLayoutParams()).onScreen;
        int i = v.getWidth();
        int targetX;
        // Opens on positive velocity, or at zero velocity when more than half is on screen;
        // otherwise it settles fully hidden at -width. The right-side branch mirrors this.
        if (drawerLayout.a(v, 3)) {
            targetX = !(xVelocity > 0.0F) && (xVelocity != 0.0F || !(f > 0.5f)) ? -i : 0;
        } else {
            int width = drawerLayout.getWidth();
            targetX = (xVelocity < 0.0F || (xVelocity == 0.0F && f > 0.5f)) ? width - i : width;
        }
        viewDragHelper.settleCapturedViewAt(targetX, v.getTop());
        drawerLayout.invalidate();
    }

    @Override
    public boolean tryCaptureView(View v, int i) {
        return DrawerLayout.l(v) && drawerLayout.a(v, edgeGravity) && drawerLayout.g(v) == 0;
    }

    @Override
    public int clampViewPositionHorizontal(View v, int left) {
        // A left drawer stays between -width and 0; a right drawer stays between parent width
        // minus its width and parent width.
        if (drawerLayout.a(v, 3)) return Math.max(-v.getWidth(), Math.min(left, 0));
        int width = drawerLayout.getWidth();
        return Math.max(width - v.getWidth(), Math.min(left, width));
    }

    /**
     * Vertical movement is locked to the current top.
     */
    @Override public int clampViewPositionVertical(View v, int top) { return v.getTop(); }
}
