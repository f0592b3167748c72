/*
 * Keeps a view's outline in step with its shape. update works out a corner radius and whether the
 * shape fits one rounded rectangle. usesCompatClipping then tells the view whether to clip through
 * its native outline or fall back to redrawing. The outline provider installed in the constructor
 * is given this object, and update ends by invalidating the outline or the view.
 */
package app.notch;

import android.graphics.RectF;
import android.view.View;

public final class RoundedOutline extends OutlineDelegate {

    public float cornerRadius = 0.0f;

    public boolean clipped = false;

    public RoundedOutline(ShapedView view) {
        installOutlineProvider(view);
    }

    private void installOutlineProvider(View target) {
        target.setOutlineProvider(new DelegateOutlineProvider(this, 3));
    }

    @Override
    public void update(ShapedView target) {
        // The radius is taken from the top-right corner alone and is 0 when the shape or the
        // bounds are missing.
        this.cornerRadius = (this.shape == null || this.bounds == null) ? 0.0f : this.shape.topRightCornerSize.getSize(this.bounds);
        // isRoundRect tells whether the shape, at these bounds, forms a single rounded rectangle.
        boolean isRectangle = !this.bounds.isEmpty() && this.shape != null && this.shape.isRoundRect(this.bounds);
        if (!isRectangle) {
            if (!this.bounds.isEmpty() && this.shape != null && offsetEdges && !this.shape.isRoundRect(this.bounds)
                    && (this.shape.topLeftCorner instanceof RoundedCorner) && (this.shape.topRightCorner instanceof RoundedCorner)
                    && (this.shape.bottomLeftCorner instanceof RoundedCorner) && (this.shape.bottomRightCorner instanceof RoundedCorner)) {
                // When one side has two square corners and the other two match, that side is pushed
                // outward so the outline can be drawn as a plain rounded rectangle.
                float topLeft = this.shape.topLeftCornerSize.getSize(this.bounds);
                float topRight = this.shape.topRightCornerSize.getSize(this.bounds);
                float bottomLeft = this.shape.bottomLeftCornerSize.getSize(this.bounds);
                float bottomRight = this.shape.bottomRightCornerSize.getSize(this.bounds);
                // Example: topLeft and bottomLeft are 0 while topRight and bottomRight are 12. The
                // left edge moves 12 px outward and the radius becomes 12. The bounds are changed
                // in place.
                if (topLeft == 0.0f && bottomLeft == 0.0f && topRight == bottomRight) {
                    RectF rect = this.bounds;
                    rect.set(rect.left - topRight, rect.top, rect.right, rect.bottom);
                    this.cornerRadius = topRight;
                    isRectangle = true;
                } else if (topLeft == 0.0f && topRight == 0.0f && bottomLeft == bottomRight) {
                    RectF rect = this.bounds;
                    rect.set(rect.left, rect.top - bottomLeft, rect.right, rect.bottom);
                    this.cornerRadius = bottomLeft;
                    isRectangle = true;
                } else if (topRight == 0.0f && bottomRight == 0.0f && topLeft == bottomLeft) {
                    RectF rect = this.bounds;
                    rect.set(rect.left, rect.top, rect.right + topLeft, rect.bottom);
                    this.cornerRadius = topLeft;
                    isRectangle = true;
                } else if (bottomLeft == 0.0f && bottomRight == 0.0f && topLeft == topRight) {
                    RectF rect = this.bounds;
                    rect.set(rect.left, rect.top, rect.right, rect.bottom + topLeft);
                    this.cornerRadius = topLeft;
                    isRectangle = true;
                }
            }
        }
        // clipped records whether a plain rounded rectangle fits. Compat clipping is used when it
        // does not, or when forceCompatClipping is set.
        this.clipped = isRectangle;
        // Native clipping is off in compat mode, so the view is invalidated and redrawn; otherwise
        // only the outline is requeried.
        target.setClipToOutline(!usesCompatClipping());
        if (usesCompatClipping()) {
            target.invalidate();
        } else {
            target.invalidateOutline();
        }
    }

    @Override
    public boolean usesCompatClipping() {
        return !this.clipped || forceCompatClipping;
    }
}
