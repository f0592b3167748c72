/*
 * Draws a tree of vector groups and paths onto a Canvas: drawGroupTree walks the tree recursively,
 * composing each group's matrix with its parent's, and drawPath turns each path's node data into a
 * Path, trims it if needed and either clips with it or fills and strokes it. Viewport units are
 * scaled to the requested pixel size at draw time. Scratch matrices, paths, paints and the path
 * measure are fields reused across calls, so each draw overwrites the previous contents. Root
 * alpha is kept as an int in 0–255 with float accessors.
 */
package app.notch;

import androidx.collection.ArrayMap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Shader;

public final class VectorDrawableRenderer {

    /**
     * Holds the current group's stacked matrix post-scaled by the viewport-to-pixel factors;
     * overwritten for every path.
     */
    public final Matrix mRenderMatrix = new Matrix();
    /**
     * Both paints and the path measure are created lazily, on first use, and then reused.
     */
    public Paint mStrokePaint;
    public Paint mFillPaint;
    public PathMeasure mPathMeasure;

    public static final Matrix IDENTITY_MATRIX = new Matrix();
    /**
     * mTmpPath holds the untransformed (and possibly trimmed) path built from node data; mPath
     * holds the transformed copy that is clipped, filled or stroked.
     */
    public final Path mTmpPath;
    public final Path mPath;

    public VectorDrawableRenderer() {
        mRootGroup = new VectorGroup();
        mTmpPath = new Path();
        mPath = new Path();
    }

    public VectorDrawableRenderer(VectorDrawableRenderer copy) {
        // Field initializers run before the constructor body, so mVGTargetsMap already exists when
        // the group copy receives it, regardless of where the field is declared.
        mRootGroup = new VectorGroup(copy.mRootGroup, mVGTargetsMap);
        mTmpPath = new Path(copy.mTmpPath);
        mPath = new Path(copy.mPath);
        mBaseWidth = copy.mBaseWidth;
        mBaseHeight = copy.mBaseHeight;
        mViewportWidth = copy.mViewportWidth;
        mViewportHeight = copy.mViewportHeight;
        mRootAlpha = copy.mRootAlpha;
        mRootName = copy.mRootName;
        mAutoMirrored = copy.mAutoMirrored;
        if (copy.mRootName != null) {
            // The copied root name is registered to the new renderer, not to the source.
            mVGTargetsMap.put(copy.mRootName, this);
        }
    }

    /**
     * Null means unset; a Boolean is used so that state can be told apart from false.
     */
    public Boolean mAutoMirrored = null;
    public final VectorGroup mRootGroup;
    public float mBaseWidth = 0;
    public float mBaseHeight = 0;
    public float mViewportWidth = 0;
    public float mViewportHeight = 0;
    public int mRootAlpha = 255;
    public String mRootName = null;
    public final ArrayMap<String, Object> mVGTargetsMap = new ArrayMap<>(0);

    public final void drawGroupTree(final VectorGroup currentGroup, Matrix currentMatrix,
            Canvas canvas, final int w, final int h) {
        // Calculate current group's matrix by preConcat the parent's and
        // and the current one on the top of the stack.
        // Basically the Mfinal = Mviewport * M0 * M1 * M2;
        // Mi the local matrix at level i of the group tree.
        currentGroup.mStackedMatrix.set(currentMatrix);
        currentGroup.mStackedMatrix.preConcat(currentGroup.mLocalMatrix);

        // Save the current clip information, which is local to this group.
        canvas.save();
        for (int i = 0; i < currentGroup.mChildren.size(); i++) {
            // Children that are neither groups nor paths are skipped.
            BooleanPolicy child = (BooleanPolicy) currentGroup.mChildren.get(i);
            if (child instanceof VectorGroup) {
                VectorGroup childGroup = (VectorGroup) child;
                drawGroupTree(childGroup, currentGroup.mStackedMatrix,
                        canvas, w, h);
            } else if (child instanceof VectorPath) {
                VectorPath childPath = (VectorPath) child;
                drawPath(currentGroup.mStackedMatrix, childPath, canvas, w, h);
            }
        }
        // Restore the current clip information.
        canvas.restore();
    }

    private void drawPath(Matrix groupStackedMatrix, VectorPath vPath,
            Canvas canvas, int w, int h) {
        // Viewport units map to pixels per axis: a 24-unit viewport drawn at w = 48 gives scaleX =
        // 2. A zero viewport size makes this float division yield infinity or NaN, not an
        // exception.
        final float scaleX = w / mViewportWidth;
        final float scaleY = h / mViewportHeight;
        final float minScale = Math.min(scaleX, scaleY);

        mRenderMatrix.set(groupStackedMatrix);
        // postScale applies the viewport-to-pixel scale after all group transforms.
        mRenderMatrix.postScale(scaleX, scaleY);

        // Scale of the group matrix: area spanned by the mapped unit vectors divided by the longer one.
        float[] unitVectors = {0, 1, 1, 0};
        groupStackedMatrix.mapVectors(unitVectors);
        float scaleXLength = (float) Math.hypot(unitVectors[0], unitVectors[1]);
        float scaleYLength = (float) Math.hypot(unitVectors[2], unitVectors[3]);
        float crossProduct = unitVectors[0] * unitVectors[3] - unitVectors[1] * unitVectors[2];
        float maxScale = Math.max(scaleXLength, scaleYLength);
        final float matrixScale;
        if (maxScale > 0) {
            matrixScale = Math.abs(crossProduct) / maxScale;
        } else {
            matrixScale = 0;
        }
        // A zero scale means the matrix collapses an axis, so nothing visible can be drawn.
        if (matrixScale == 0) {
            // When either x or y is scaled to 0, we don't need to draw anything.
            return;
        }
        final Path path = mTmpPath;
        path.reset();
        PathDataNode[] nodes = vPath.mPathData;
        if (nodes != null) {
            PathDataNode.nodesToPath(nodes, path);
        }

        final Path renderPath = mPath;

        renderPath.reset();

        // This path type acts as a clip: the clip stays in force for later siblings until the
        // enclosing group's canvas.restore().
        if (vPath instanceof DefaultBaseConfig) {
            renderPath.setFillType(vPath.mFillRule == 0
                    ? Path.FillType.WINDING : Path.FillType.EVEN_ODD);
            renderPath.addPath(path, mRenderMatrix);
            canvas.clipPath(renderPath);
        } else {
            VectorFullPath fullPath = (VectorFullPath) vPath;
            // Example: start 0.25, end 0.75 and offset 0.5 give start 0.75 and end 0.25 (1.25 %
            // 1). Since start > end, two segments are joined: from 0.75·len to len, then from 0 to
            // 0.25·len.
            if (fullPath.mTrimPathStart != 0.0f || fullPath.mTrimPathEnd != 1.0f) {
                float start = (fullPath.mTrimPathStart + fullPath.mTrimPathOffset) % 1.0f;
                float end = (fullPath.mTrimPathEnd + fullPath.mTrimPathOffset) % 1.0f;

                if (mPathMeasure == null) {
                    mPathMeasure = new PathMeasure();
                }
                mPathMeasure.setPath(path, false);

                float len = mPathMeasure.getLength();
                start = start * len;
                end = end * len;
                path.reset();
                if (start > end) {
                    mPathMeasure.getSegment(start, len, path, true);
                    mPathMeasure.getSegment(0f, end, path, true);
                } else {
                    mPathMeasure.getSegment(start, end, path, true);
                }
                path.rLineTo(0, 0);
            }
            renderPath.addPath(path, mRenderMatrix);

            final ComplexColor fillColor = fullPath.mFillColor;
            // The fill is skipped when there is no shader and the color int is 0.
            if ((Shader) fillColor.target != null || fillColor.mode != 0) {
                if (mFillPaint == null) {
                    mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mFillPaint.setStyle(Paint.Style.FILL);
                }

                final Paint fillPaint = mFillPaint;
                final Shader fillShader = (Shader) fillColor.target;
                if (fillShader != null) {
                    // The shader's local matrix follows the render matrix, so gradients move and
                    // scale with the path.
                    fillShader.setLocalMatrix(mRenderMatrix);
                    fillPaint.setShader(fillShader);
                    fillPaint.setAlpha(Math.round(fullPath.mFillAlpha * 255f));
                } else {
                    fillPaint.setShader(null);
                    fillPaint.setAlpha(255);
                    final int fillColorValue = fillColor.mode;
                    final float fillAlphaScale = fullPath.mFillAlpha;
                    // The path alpha scales the color's own alpha: 0x80FF0000 with fill alpha 0.5
                    // gives 128 × 0.5 = 64, so the result is 0x40FF0000 (the shift binds tighter
                    // than |).
                    fillPaint.setColor(fillColorValue & 0xffffff
                            | (int) (Color.alpha(fillColorValue) * fillAlphaScale) << 24);
                }

                fillPaint.setColorFilter(null);
                renderPath.setFillType(fullPath.mFillRule == 0
                        ? Path.FillType.WINDING : Path.FillType.EVEN_ODD);
                canvas.drawPath(renderPath, fillPaint);
            }

            final ComplexColor strokeColor = fullPath.mStrokeColor;
            if ((Shader) strokeColor.target != null || strokeColor.mode != 0) {
                if (mStrokePaint == null) {
                    mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mStrokePaint.setStyle(Paint.Style.STROKE);
                }

                final Paint strokePaint = mStrokePaint;
                if (fullPath.mStrokeLineJoin != null) {
                    strokePaint.setStrokeJoin(fullPath.mStrokeLineJoin);
                }

                if (fullPath.mStrokeLineCap != null) {
                    strokePaint.setStrokeCap(fullPath.mStrokeLineCap);
                }

                strokePaint.setStrokeMiter(fullPath.mStrokeMiterlimit);

                final Shader strokeShader = (Shader) strokeColor.target;
                if (strokeShader != null) {
                    strokeShader.setLocalMatrix(mRenderMatrix);
                    strokePaint.setShader(strokeShader);
                    strokePaint.setAlpha(Math.round(fullPath.mStrokeAlpha * 255f));
                } else {
                    strokePaint.setShader(null);
                    strokePaint.setAlpha(255);
                    final int strokeColorValue = strokeColor.mode;
                    final float strokeAlphaScale = fullPath.mStrokeAlpha;
                    strokePaint.setColor(strokeColorValue & 0xffffff
                            | (int) (Color.alpha(strokeColorValue) * strokeAlphaScale) << 24);
                }

                strokePaint.setColorFilter(null);
                // The stroke width scales with both the viewport and the group matrix: width 2, a
                // 24-unit viewport drawn at 48×96 (minScale 2) and matrixScale 1 give 4 px.
                strokePaint.setStrokeWidth(fullPath.mStrokeWidth * (minScale * matrixScale));
                canvas.drawPath(renderPath, strokePaint);
            }
        }
    }

    public float getAlpha() {
        // 255 maps to 1.0. setAlpha truncates, so setAlpha(0.5) stores 127, which reads back as
        // about 0.498.
        return (float) getRootAlpha() / 255;
    }

    public int getRootAlpha() {
        return mRootAlpha;
    }

    public void setAlpha(float alpha) {
        setRootAlpha((int) (alpha * 255));
    }

    public void setRootAlpha(int alpha) {
        mRootAlpha = alpha;
    }
}
