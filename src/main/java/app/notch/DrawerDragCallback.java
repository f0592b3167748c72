package app.notch;

import android.view.Gravity;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Drag callback for the drawer on the edgeGravity side. viewDragHelper must be assigned before any
 * drag event arrives.
 */
public final class DrawerDragCallback extends ViewDragHelper.Callback {
    private static final int CLOSE_DELAY = 160;

    public final DrawerLayout drawerLayout;
    public final TaskRunnable2 closeRunnable;
    public ViewDragHelper viewDragHelper;
    public final int edgeGravity;

    public DrawerDragCallback(DrawerLayout drawerLayout, int peekEdge) {
        this.drawerLayout = drawerLayout;
        closeRunnable = new TaskRunnable2(this, 23);
        edgeGravity = peekEdge;
    }

    @Override public int getViewHorizontalDragRange(View v) { return isDrawer(v) ? v.getWidth() : 0; }

    @Override
    public void onEdgeDragStarted(int edgeFlags, int pointerId) {
        // Bit 1 of edgeFlags selects the gravity-3 drawer, otherwise gravity 5. It is captured
        // only when its lock mode is 0 (unlocked).
        View peek = (edgeFlags & 1) == 1 ? findDrawer(Gravity.LEFT) : findDrawer(Gravity.RIGHT);
        if (peek != null && drawerLayout.getDrawerLockMode(peek) == DrawerLayout.LOCK_MODE_UNLOCKED) viewDragHelper.captureChildView(peek, pointerId);
    }

    /**
     * Every edge touch posts the close runnable to run 160 ms later.
     */
    @Override public void onEdgeTouched(int edgeFlags, int pointerId) { drawerLayout.postDelayed(closeRunnable, CLOSE_DELAY); }

    @Override
    public void onViewCaptured(View v, int pointerId) {
        // Takes the drawer on the side opposite edgeGravity, with 3 and 5 swapped, and closes it
        // with animation.
        int otherSide = edgeGravity == Gravity.LEFT ? Gravity.RIGHT : Gravity.LEFT;
        View drawerView = findDrawer(otherSide);
        if (drawerView != null) drawerLayout.closeDrawer(drawerView, true);
    }

    /**
     * Once the drag comes to rest, the drawer is settled open or closed where it stands, which
     * lets the layout record the state and tell its listeners.
     */
    @Override
    public void onViewDragStateChanged(int state) {
        View v = viewDragHelper.getCapturedView();
        if (state != ViewDragHelper.STATE_IDLE || v == null) return;
        float fraction = onScreen(v);
        if (fraction == 1.0f) drawerLayout.openDrawer(v, false);
        else if (fraction == 0.0f) drawerLayout.closeDrawer(v, false);
    }

    @Override
    public void onViewPositionChanged(View v, int left, int top, int dx, int dy) {
        // Fraction of the drawer on screen (see onScreen). At 0 the view turns INVISIBLE (4),
        // otherwise VISIBLE (0).
        float fraction = onScreen(v);
        v.setVisibility(fraction == 0.0F ? View.INVISIBLE : View.VISIBLE);
        drawerLayout.invalidate();
    }

    @Override
    public void onViewReleased(View v, float xVelocity, float yVelocity) {
        float fraction = onScreen(v);
        int childWidth = v.getWidth();
        int targetX;
        // Opens on positive velocity, or at zero velocity when more than half is on screen;
        // otherwise it settles fully hidden at -width. The right-side branch mirrors this.
        if (hasGravity(v, Gravity.LEFT)) {
            targetX = !(xVelocity > 0.0F) && (xVelocity != 0.0F || !(fraction > 0.5f)) ? -childWidth : 0;
        } else {
            int width = drawerLayout.getWidth();
            targetX = (xVelocity < 0.0F || (xVelocity == 0.0F && fraction > 0.5f)) ? width - childWidth : width;
        }
        viewDragHelper.settleCapturedViewAt(targetX, v.getTop());
        drawerLayout.invalidate();
    }

    @Override
    public boolean tryCaptureView(View v, int pointerId) {
        return isDrawer(v) && hasGravity(v, edgeGravity) && drawerLayout.getDrawerLockMode(v) == DrawerLayout.LOCK_MODE_UNLOCKED;
    }

    @Override
    public int clampViewPositionHorizontal(View v, int left, int dx) {
        // A left drawer stays between -width and 0; a right drawer stays between parent width
        // minus its width and parent width.
        if (hasGravity(v, Gravity.LEFT)) return Math.max(-v.getWidth(), Math.min(left, 0));
        int width = drawerLayout.getWidth();
        return Math.max(width - v.getWidth(), Math.min(left, width));
    }

    /**
     * Vertical movement is locked to the current top.
     */
    @Override public int clampViewPositionVertical(View v, int top, int dy) { return v.getTop(); }

    /** A drawer is a child whose layout gravity resolves to left (3) or right (5). */
    static boolean isDrawer(View v) {
        if (!(v.getLayoutParams() instanceof DrawerLayout.LayoutParams)) return false;
        int gravity = GravityCompat.getAbsoluteGravity(((DrawerLayout.LayoutParams) v.getLayoutParams()).gravity, ViewCompat.getLayoutDirection(v));
        return (gravity & 3) != 0 || (gravity & 5) != 0;
    }

    /** The drawer's layout gravity, resolved for the layout's direction. */
    int absoluteGravity(View v) {
        int gravity = ((DrawerLayout.LayoutParams) v.getLayoutParams()).gravity;
        return GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(drawerLayout));
    }

    /** Whether the drawer's resolved gravity has all bits of the given side (3 or 5). */
    boolean hasGravity(View v, int side) {
        return (absoluteGravity(v) & side) == side;
    }

    /** The drawer child whose horizontal gravity is the given side (3 or 5), or null. */
    View findDrawer(int side) {
        for (int i = 0, n = drawerLayout.getChildCount(); i < n; i++) {
            View child = drawerLayout.getChildAt(i);
            if (isDrawer(child) && (absoluteGravity(child) & 7) == side) return child;
        }
        return null;
    }

    /**
     * Fraction of the drawer on screen. Example: width 300, gravity-3 drawer at left -120 gives
     * (-120 + 300) / 300 = 0.6.
     */
    float onScreen(View v) {
        int left = v.getLeft();
        return (hasGravity(v, Gravity.LEFT) ? (float) (left + v.getWidth()) : drawerLayout.getWidth() - left) / v.getWidth();
    }
}
