/*
 * Turns a progress fraction into a point on a keyframe's path. getValue first lets the optional
 * holder supply the point, and falls back to the start value when the segment has no path.
 * Otherwise it measures the path, caching the PathMeasure per segment so repeated frames on the
 * same segment skip setPath.
 */
package app.notch;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import java.util.ArrayList;

public final class PathValueCalculator extends KeyframeAnimator {
    /**
     * A single PointF is reused and returned by every path-based call, so a caller that keeps a
     * result must copy it before the next call.
     */
    public final PointF currentPoint = new PointF();
    public final float[] tangentPosition = new float[2];
    public final float[] tangentVector = new float[2];
    public PathSegmentKeyframe lastSegment;
    public final PathMeasure pathMeasure;

    public PathValueCalculator(ArrayList keyframes) {
        super(keyframes);
        this.pathMeasure = new PathMeasure();
    }

    @Override
    public final Object getValue(AnimationKeyframe keyframe, float f) {
        float floatValue;
        PathSegmentKeyframe segment = (PathSegmentKeyframe) keyframe;
        Path path = segment.path;
        TaggedHolder taggedHolder = this.holder;
        if (taggedHolder != null && keyframe.weight != null) {
            floatValue = segment.weight;
            Object obj = taggedHolder.computeValue(
                    segment.id,
                    floatValue,
                    (PointF) segment.startValue,
                    (PointF) segment.endValue,
                    getStartProgress(),
                    f,
                    this.endProgress
            );
            if (obj != null) {
                return (PointF) obj;
            }
        }

        if (path == null) {
            return (PointF) keyframe.startValue;
        }

        PathSegmentKeyframe previousSegment = this.lastSegment;
        PathMeasure pathMeasure = this.pathMeasure;

        // This is an identity check. Switching segments resets the measure, and returning to an
        // earlier segment measures it again.
        if (previousSegment != segment) {
            pathMeasure.setPath(path, false);
            this.lastSegment = segment;
        }

        float pathLength = pathMeasure.getLength();
        floatValue = pathLength * f;
        float[] position = this.tangentPosition;
        float[] tangent = this.tangentVector;
        // getPosTan clamps the distance to the path's length, so overshoot is handled by
        // extrapolating below. For length 100 and f = 1.2 the distance is 120, so the point lands
        // on the path's end and then moves 20 units along the end tangent.
        pathMeasure.getPosTan(floatValue, position, tangent);
        PointF pointF = this.currentPoint;
        pointF.set(position[0], position[1]);

        // Extrapolate along the tangent when the distance falls outside the path
        if (floatValue < 0.0f) {
            float offset = floatValue;
            pointF.offset(tangent[0] * offset, tangent[1] * offset);
        } else if (floatValue > pathLength) {
            float offset = floatValue - pathLength;
            pointF.offset(tangent[0] * offset, tangent[1] * offset);
        }

        return pointF;
    }
}
