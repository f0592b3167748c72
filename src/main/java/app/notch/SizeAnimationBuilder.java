/*
 * Serves two unrelated jobs through one set of untyped fields. Built with no arguments, it is a
 * scratch workspace for appendShape, which turns a ShapeAppearanceModel and a rectangle into one
 * closed Path, and for hasCornerOverlap, which reads the same corner paths and matrices. Built
 * with an anchor view, it collects spring, size, callback, kind and condition settings. build()
 * then turns them into a SizeAnimator, registers it for the view, and either starts it or hands it
 * to the route listener. The anchor constructor and build() both need SizeAnimator.activeOwner to
 * be set, and build() needs it to still be the owner captured at construction.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.ShapeAppearancePathProvider;
import com.google.android.material.shape.ShapePath;

import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The same fields hold either the path-building state (no-argument constructor)
 * or the size animation settings (anchor constructor).
 */
public final class SizeAnimationBuilder {

    /**
     * In path mode this holds four per-corner ShapePaths; in animation mode it holds the View
     * being resized.
     */
    public final Object anchorView;
    /**
     * In path mode this holds the per-corner world matrices; in animation mode it holds the
     * NotchBinding captured at construction.
     */
    public final Object runtime;
    /**
     * In path mode this holds the per-corner edge matrices; in animation mode it holds the
     * SpringConfig, BOUNCY by default.
     */
    public Object spec;
    /**
     * In path mode this is a scratch corner point; in animation mode it is the boxed width from
     * setSize, where null means the view's width at build time.
     */
    public Object explicitWidth;
    public Object explicitHeight;
    public Object resultConsumer;
    public Object startAction;
    public Object cancelAction;
    public Object endAction;
    public Object kind;
    public Object visibilityCondition;
    /**
     * Defaults to true only in path mode, where it enables the edge overlap check; in animation
     * mode it is copied to skipFlag.
     */
    public boolean animated;

    /**
     * Allocates every scratch object once, so appendShape reuses them on every call.
     */
    public SizeAnimationBuilder() {
        anchorView = new ShapePath[4];
        runtime = new Matrix[4];
        spec = new Matrix[4];
        explicitWidth = new PointF();
        explicitHeight = new Path();
        resultConsumer = new Path();
        startAction = new ShapePath();
        cancelAction = new float[2];
        endAction = new float[2];
        kind = new Path();
        visibilityCondition = new Path();
        animated = true;
        for (int i = 0; i < 4; i++) {
            ((ShapePath[]) anchorView)[i] = new ShapePath();
            ((Matrix[]) runtime)[i] = new Matrix();
            ((Matrix[]) spec)[i] = new Matrix();
        }
    }

    /**
     * Fails fast when no owner is installed; build() checks the captured owner again.
     */
    public SizeAnimationBuilder(View anchor) {

        spec = SpringConfig.BOUNCY;

        this.anchorView = Objects.requireNonNull(anchor, "anchor");

        NotchBinding current = SizeAnimator.activeOwner;

        if (current == null) {
            throw new IllegalStateException(
                    "Native size animation requires an installed Runtime"
            );
        }

        this.runtime = current;
    }

    /**
     * Rebuilds out as one closed outline: four corners, each drawn in a local frame rotated by a
     * multiple of 90 degrees, joined by straight edges. When drawUpdate is non-null, each corner
     * and edge is also handed to it with its matrix. The method is not reentrant because all
     * scratch state lives in the instance fields.
     */
    public void appendShape(
            ShapeAppearanceModel snapshot,
            float progress,
            RectF base,
            ShapeAppearancePathProvider.PathListener drawUpdate,
            Path out
    ) {
        out.rewind();

        // middle collects edges that touch a corner; it is merged into out at the end.
        Path middle = (Path) this.explicitHeight;
        middle.rewind();
        Path r = (Path) this.resultConsumer;
        r.rewind();
        // r holds base as a clockwise rectangle and is the subtrahend when an edge overlaps a
        // corner.
        r.addRect(base, Path.Direction.CW);

        Matrix[] drawMatrix = (Matrix[]) this.spec;
        Matrix[] worldMatrix = (Matrix[]) this.runtime;
        ShapePath[] corners = (ShapePath[]) this.anchorView;
        float[] point = (float[]) this.cancelAction;

        for (int edges = 0; edges < 4; edges++) {
            // Index order runs clockwise from the top-right: 0 is top-right, 1 bottom-right, 2
            // bottom-left and 3 top-left.
            CornerSize h = edges != 1 ? edges != 2 ? edges != 3 ? snapshot.getTopRightCornerSize() : snapshot.getTopLeftCornerSize()
                    : snapshot.getBottomLeftCornerSize() : snapshot.getBottomRightCornerSize();
            CornerTreatment corner = edges != 1 ? edges != 2 ? edges != 3 ? snapshot.getTopRightCorner() : snapshot.getTopLeftCorner()
                    : snapshot.getBottomLeftCorner() : snapshot.getBottomRightCorner();
            ShapePath cornerShape = corners[edges];
            // Each corner path is built for a 90-degree corner at the given interpolation, with
            // its size resolved against base.
            corner.getCornerPath(cornerShape, 90.0f, progress, h.getCornerSize(base));
            // The rotation is (i+1)*90 mod 360: 90 for top-right, 180 for bottom-right, 270 for
            // bottom-left and 0 for top-left.
            float k = (edges + 1) % 4 * 90;
            worldMatrix[edges].reset();
            PointF cornerPoint = (PointF) this.explicitWidth;
            if (edges == 1) {
                cornerPoint.set(base.right, base.bottom);
            } else if (edges == 2) {
                cornerPoint.set(base.left, base.bottom);
            } else if (edges == 3) {
                cornerPoint.set(base.left, base.top);
            } else {
                cornerPoint.set(base.right, base.top);
            }
            // With setTranslate followed by preRotate, points are rotated first and then moved
            // onto the rectangle's corner.
            worldMatrix[edges].setTranslate(cornerPoint.x, cornerPoint.y);
            worldMatrix[edges].preRotate(k);
            // End point of the corner, mapped into place, anchors the following edge.
            point[0] = cornerShape.endX;
            point[1] = cornerShape.endY;
            worldMatrix[edges].mapPoints(point);
            drawMatrix[edges].reset();
            // drawMatrix uses the same rotation but is translated to the corner's mapped end
            // point, so the edge drawn with it starts there.
            drawMatrix[edges].setTranslate(point[0], point[1]);
            drawMatrix[edges].preRotate(k);
        }

        // The second pass walks the corners clockwise. For each one it draws a line to the
        // corner's mapped start, appends the corner, then adds one straight edge toward the next
        // corner's start.
        for (int edges = 0; edges < 4; edges++) {
            ShapePath start = corners[edges];
            point[0] = 0.0f;
            point[1] = start.startY;
            worldMatrix[edges].mapPoints(point);
            if (edges == 0) {
                // Only the first corner's start begins the contour; each later corner is joined by
                // lineTo.
                out.moveTo(point[0], point[1]);
            } else {
                out.lineTo(point[0], point[1]);
            }
            corners[edges].applyToPath(worldMatrix[edges], out);
            if (drawUpdate != null) {
                // The listener must copy what it keeps: the path and matrix are reused.
                drawUpdate.onCornerPathCreated(corners[edges], worldMatrix[edges], edges);
            }

            int next_edges = (edges + 1) % 4;

            ShapePath end = corners[edges];
            point[0] = end.endX;
            point[1] = end.endY;
            worldMatrix[edges].mapPoints(point);
            ShapePath nextStart = corners[next_edges];
            float[] nextPoint = (float[]) this.endAction;
            nextPoint[0] = 0.0f;
            nextPoint[1] = nextStart.startY;
            worldMatrix[next_edges].mapPoints(nextPoint);
            // The edge length is the distance from this corner's end to the next corner's start,
            // minus 0.001 and clamped at 0. A gap of 10.0005 gives 10.0, and a gap of 0.0005 gives
            // 0.
            float max = Math.max(((float) Math.hypot(point[0] - nextPoint[0], point[1] - nextPoint[1])) - 0.001f, 0.0f);
            ShapePath endAgain = corners[edges];
            point[0] = endAgain.endX;
            point[1] = endAgain.endY;
            worldMatrix[edges].mapPoints(point);
            if (edges != 1 && edges != 3) {
                Math.abs(base.centerY() - point[1]);
            } else {
                Math.abs(base.centerX() - point[0]);
            }
            // A straight edge from (0, 0), its shadow facing up (270 degrees).
            ShapePath safeArc = (ShapePath) this.startAction;
            safeArc.reset(0.0f, 0.0f);
            safeArc.lineTo(max, 0.0f);
            Path tempPath = (Path) this.kind;
            tempPath.reset();
            safeArc.applyToPath(drawMatrix[edges], tempPath);
            // With animated set, an edge that touches either neighbouring corner is appended to
            // middle instead of out.
            if (animated && (hasCornerOverlap(tempPath, edges) || hasCornerOverlap(tempPath, next_edges))) {
                tempPath.op(tempPath, r, Path.Op.DIFFERENCE);
                point[0] = 0.0f;
                point[1] = safeArc.startY;
                drawMatrix[edges].mapPoints(point);
                // middle starts a new contour at the mapped edge start before the edge is
                // appended.
                middle.moveTo(point[0], point[1]);
                safeArc.applyToPath(drawMatrix[edges], middle);
            } else {
                safeArc.applyToPath(drawMatrix[edges], out);
            }
            if (drawUpdate != null) {
                drawUpdate.onEdgePathCreated(safeArc, drawMatrix[edges], edges);
            }
        }
        // out is closed before the union, and middle is merged only when some edge was routed to
        // it.
        out.close();
        middle.close();
        if (!middle.isEmpty()) {
            out.op(middle, Path.Op.UNION);
        }
    }

    /**
     * Draws corner i with its world matrix into a scratch path and intersects it into outerShape,
     * which is overwritten by the intersection. The result is true whenever the bounds of that
     * intersection are non-empty.
     */
    public boolean hasCornerOverlap(Path outerShape, int i) {

        Path path = (Path) this.visibilityCondition;
        path.reset();
        ((ShapePath[]) this.anchorView)[i].applyToPath(((Matrix[]) this.runtime)[i], path);
        RectF rect = new RectF();
        outerShape.computeBounds(rect, true);
        path.computeBounds(rect, true);
        outerShape.op(path, Path.Op.INTERSECT);
        outerShape.computeBounds(rect, true);
        return !rect.isEmpty() || (rect.width() > 1.0f && rect.height() > 1.0f);
    }

    /**
     * Must run on the main thread. The owner is checked both before and after cancelling any
     * earlier animator for the same view, and the second check catches an owner that changed
     * during that cancellation.
     */
    public SizeAnimator build() {

        SizeAnimator.checkMainThread();

        NotchBinding current = SizeAnimator.activeOwner;

        if (current == null) {
            throw new IllegalStateException(
                    "Native size animation requires an installed Runtime"
            );
        }

        NotchBinding owner = (NotchBinding) this.runtime;

        if (current != owner) {
            throw new IllegalStateException(
                    "Native size animation builder belongs to a released owner"
            );
        }

        WeakHashMap animators =
                SizeAnimator.animators;

        View anchor = (View) anchorView;

        // Each view has at most one animator: an existing one is cancelled before its replacement
        // is stored in the weak map.
        SizeAnimator existingAnimator =
                (SizeAnimator) animators.get(anchor);

        if (existingAnimator != null) {
            existingAnimator.cancel(true);
        }

        current = SizeAnimator.activeOwner;

        if (current == null) {

            throw new IllegalStateException(
                    "Native size animation requires an installed Runtime"
            );
        }

        if (current != owner) {

            throw new IllegalStateException(
                    "Native size animation owner changed during cancellation"
            );
        }

        SizeAnimator animator =
                new SizeAnimator(anchor, owner);

        // spec must be a SpringConfig at this point; it is BOUNCY unless it was changed.
        SpringConfig spec = (SpringConfig) this.spec;
        animator.stiffness = spec.stiffness;
        animator.damping = spec.dampingRatio;
        Integer width = (Integer) explicitWidth;
        // An unset width or height falls back to the view's current size, floored at 0 and read at
        // build time.
        animator.savedWidth = width != null ? width.intValue() : Math.max(anchor.getWidth(), 0);
        Integer height = (Integer) explicitHeight;
        animator.savedHeight = height != null ? height.intValue() : Math.max(anchor.getHeight(), 0);
        animator.condition = (BooleanSupplier) visibilityCondition;
        animator.skipFlag = animated;
        animator.doneCallback = (Consumer) resultConsumer;
        animator.onUnchanged = (Runnable) startAction;
        animator.onReleased = (Runnable) cancelAction;
        animator.onCancelled = (Runnable) endAction;

        // The animator is registered before the kind check, so it stays in the map even when its
        // start is handed to the listener or the route check throws.
        animators.put(anchor, animator);

        PlaybackSource kind = (PlaybackSource) this.kind;

        int expectedState;

        // NOTIFICATION and MUSIC read their source's current state; any other kind gets 8, which
        // never diverts the start.
        if (kind == PlaybackSource.NOTIFICATION) {

            expectedState =
                    ((SourceBinding) ((FeatureRoute) owner.secondary).notification)
                            .source
                            .notificationState();

        } else if (kind == PlaybackSource.MUSIC) {

            expectedState =
                    ((SourceBinding) ((FeatureRoute) owner.secondary).music)
                            .source
                            .musicState();

        } else {

            expectedState = 8;
        }

        // With a playback kind in state 0 the request is handed to the route listener
        // instead of starting the animation directly.

        if (kind != null &&
                expectedState == 0) {

            FeatureRoute route =
                    (FeatureRoute) owner.secondary;

            TaskDispatcher request =
                    new TaskDispatcher(
                            this,
                            22,
                            animator
                    );

            // The route must be active, not released and hosted by the current
            // AccessibilityService; otherwise build throws.
            if (!route.active ||
                    route.released ||
                    AppHolder.getService() !=
                            (AccessibilityService) route.host) {
                throw new IllegalStateException(
                        "Return request belongs to a released native owner"
                );
            }

            ((SizeFinishCallback) route.listener).accept(kind, request);

            return animator;
        }

        SizeAnimator.animateSize(animator);

        return animator;
    }

    /**
     * Negative sizes are clamped to 0 and boxed into the fields build() reads; for example,
     * setSize(-5, 40) stores 0 and 40.
     */
    public void setSize(int width, int height) {

        explicitWidth = Math.max(width, 0);

        explicitHeight = Math.max(height, 0);
    }
}
