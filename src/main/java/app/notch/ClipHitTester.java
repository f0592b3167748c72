/*
 * Decides whether a point given in the owner view's coordinates lands inside a child's rounded
 * clip as it actually appears on screen. hitTest copies the child's clip outline into a reusable
 * Path, then climbs the parent chain. At each step it maps the path into the parent's coordinates
 * and cuts it to any clipping bounds, until it reaches the owner. There the path becomes a Region
 * that is probed at the point. The Path, Matrix, Region and RectF fields are scratch objects
 * shared across calls, so two tests on one instance must not overlap.
 */
package app.notch;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.zentenix.notchscreenview.customviews.RoundedClipLayout;

public final class ClipHitTester {
    public final Path clipPath = new Path();
    public final Path tempPath = new Path();
    public final Matrix matrix = new Matrix();
    public final Region clipRegion = new Region();
    public final Region boundsRegion = new Region();
    public final RectF bounds = new RectF();
    public long timestamp;
    public float lastX;
    public float lastY;
    public int state;
    public boolean dirty;

    /**
     * True only for an ordinary number; NaN and both infinities fail.
     */
    public static boolean isFinite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    public boolean hitTest(View owner, View child, float x, float y) {
        View current = child;
        // Any child that is not a RoundedClipView, and any NaN or infinite coordinate, is a miss.
        if (!(current instanceof RoundedClipView) || !isFinite(x) || !isFinite(y)) {
            return false;
        }
        // The point must lie inside the owner's box, with the right and bottom edges excluded, so
        // x equal to the owner's width is already out.
        if (x < 0.0f || y < 0.0f || x >= owner.getWidth() || y >= owner.getHeight()) {
            return false;
        }
        Path path = this.clipPath;
        path.rewind();
        ((RoundedClipLayout) ((RoundedClipView) child)).updateClipPaths();
        if (((RoundedClipLayout) ((RoundedClipView) child)).hasClipPath) {
            path.set(((RoundedClipLayout) ((RoundedClipView) child)).clipPath);
        } else {
            path.rewind();
            path.addRect(0.0f, 0.0f, ((RoundedClipLayout) ((RoundedClipView) child)).getWidth(), ((RoundedClipLayout) ((RoundedClipView) child)).getHeight(), Path.Direction.CW);
        }
        RectF rectF = this.bounds;
        // Each view on the way up, the owner included, must be visible, have alpha above 0.01 and
        // have non-zero size. Otherwise the loop ends and the point counts as a miss.
        while (current.getVisibility() == View.VISIBLE && !(current.getAlpha() <= 0.01f) && current.getWidth() > 0 && current.getHeight() > 0) {
            if (current == owner) {
                path.computeBounds(rectF, true);
                // An empty path or non-finite bounds after all the transforms means nothing of the
                // child shows.
                if (path.isEmpty() || !isFinite(rectF.left) || !isFinite(rectF.top) || !isFinite(rectF.right) || !isFinite(rectF.bottom)) {
                    return false;
                }
                this.boundsRegion.set(0, 0, owner.getWidth(), owner.getHeight());
                this.clipRegion.setPath(path, this.boundsRegion);
                // Region.setPath clips the path to the owner's bounds. The point is floored, so
                // (12.7, 3.2) tests pixel (12, 3).
                return this.clipRegion.contains((int) Math.floor(x), (int) Math.floor(y));
            }
            ViewParent parent = current.getParent();
            // A chain that ends before reaching the owner, for example a detached child, is a
            // miss.
            if (!(parent instanceof View)) {
                return false;
            }
            View parentView = (View) parent;
            // The view's own transform (translation, scale, rotation) is applied first, then its
            // offset in the parent minus the parent's scroll. For example, left 10, top 20 and
            // parent scrollY 5 move the child's point (0, 0) to (10, 15).
            path.transform(current.getMatrix());
            this.matrix.setTranslate(current.getLeft() - parentView.getScrollX(), current.getTop() - parentView.getScrollY());
            path.transform(this.matrix);
            // A parent that clips its children narrows the path to its own box, shrunk by its
            // padding when clipToPadding is set. A failed intersection counts as a miss.
            if ((parentView instanceof ViewGroup) && ((ViewGroup) parentView).getClipChildren()) {
                float left = 0.0f;
                float top = 0.0f;
                float right = parentView.getWidth();
                float bottom = parentView.getHeight();
                if (((ViewGroup) parentView).getClipToPadding()) {
                    left = parentView.getPaddingLeft();
                    top = parentView.getPaddingTop();
                    right -= parentView.getPaddingRight();
                    bottom -= parentView.getPaddingBottom();
                }
                this.tempPath.rewind();
                this.tempPath.addRect(left, top, right, bottom, Path.Direction.CW);
                if (!path.op(this.tempPath, Path.Op.INTERSECT)) {
                    return false;
                }
            }
            current = parentView;
        }
        return false;
    }
}
