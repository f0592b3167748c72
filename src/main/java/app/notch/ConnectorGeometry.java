/*
 * Computes the neck that bridges two circles centered on one horizontal line and turns it into a
 * fillable Path. computeConnector returns null when no neck should be drawn. Otherwise its
 * SpringAnimator2 is passed to buildConnectorPath together with the same centers and radii.
 */
package app.notch;

import android.graphics.Path;

public abstract class ConnectorGeometry {

    public static final MotionCurve2 SPRING_SLOW = new MotionCurve2(320.0f, 0.85f);
    public static final MotionCurve2 SPRING_FAST = new MotionCurve2(260.0f, 0.55f);

    /**
     * Returns null for a non-positive radius, coincident centers, an edge gap of at least
     * progress, or an overlap deeper than 1.7 times the smaller radius. Example: radii 10 and 10
     * with centers 0 and 25 and progress 10 give a distance of 25 and an edge gap of 5, which
     * passes both bounds.
     */
    public static SpringAnimator2 computeConnector(float closedCenter, float closedRadius,
                                            float openCenter, float openRadius,
                                            float progress) {
        if (closedRadius <= 0.0f || openRadius <= 0.0f) return null;
        float distance = Math.abs(openCenter - closedCenter);
        float edgeGap = distance - closedRadius - openRadius;
        if (distance <= 0.0f || edgeGap >= progress
                || edgeGap <= Math.min(closedRadius, openRadius) * -1.7f) return null;

        float smallerRadius = Math.min(closedRadius, openRadius);
        float maximumNeck = smallerRadius * 2.5f;
        float contactDistance = closedRadius + openRadius + progress;
        float conservativeNeck = 0.0f;
        if (!(contactDistance <= 0.0f)) {
            // Bisection for the neck radius at which both enlarged circles just meet.
            float low = 0.0f;
            // The search runs 40 bisection halvings. For each candidate neck radius c, the circles
            // grown by c are intersected at contactDistance apart, and the half-height of their
            // common chord is compared with c.
            float high = Math.max(closedRadius, openRadius) * 4.0f + Math.max(0.0f, progress);
            for (int i = 0; i < 40; i++) {
                float candidate = (low + high) / 2.0f;
                float bloated1 = closedRadius + candidate, bloated2 = openRadius + candidate;
                float x = (bloated1 * bloated1 + contactDistance * contactDistance - bloated2 * bloated2)
                        / (contactDistance * 2.0f);
                float rootValue = bloated1 * bloated1 - x * x;

                // When the grown circles do not intersect, the result is NaN, which fails the
                // comparison below, so low rises toward larger candidates.
                float neck = rootValue <= 0.0f ? Float.NaN : (float) Math.sqrt(rootValue);
                if (neck > candidate) high = candidate; else low = candidate;
            }
            conservativeNeck = (low + high) / 2.0f;
        }

        float elasticity;
        // Elasticity maps the edge gap linearly from -openRadius to progress onto 0 to 1, clamped
        // to that range. In the example this is (5 + 10) / (10 + 10) = 0.75.
        if (progress <= -openRadius) {
            elasticity = 1.0f;
        } else {
            elasticity = Math.max(0.0f, Math.min(1.0f, (edgeGap - (-openRadius))
                    / (progress - (-openRadius))));
        }
        float neckCenter = EnumNames.scaleValue(
                conservativeNeck, maximumNeck, elasticity, maximumNeck);

        // The same chord calculation is repeated with the real center distance and the chosen neck
        // radius; dx is measured from the closed center.
        float closedBloat = closedRadius + neckCenter;
        float openBloat = openRadius + neckCenter;
        float dx = (distance * distance + closedBloat * closedBloat - openBloat * openBloat)
                / (distance * 2.0f);
        float neckRootValue = closedBloat * closedBloat - dx * dx;
        float neckHalf = neckRootValue <= 0.0f ? Float.NaN : (float) Math.sqrt(neckRootValue);
        // The neck is rejected when the grown circles do not meet or their chord half-height does
        // not exceed the neck radius.
        if (Float.isNaN(neckHalf) || neckHalf <= neckCenter) return null;

        // dx is signed toward the open circle, so the bridge lies between the centers whichever
        // side the open circle is on.
        float bridgeX = dx * (openCenter >= closedCenter ? 1.0f : -1.0f) + closedCenter;
        // The ratios r / (r + neck) scale the bridge point and the half-height toward each circle,
        // giving the edge coordinates the path uses.
        float lean = closedRadius / closedBloat;
        float bodyLean = openRadius / openBloat;
        return new SpringAnimator2( bridgeX, neckHalf, neckCenter,
                EnumNames.scaleValue(bridgeX, closedCenter, lean, closedCenter),
                neckHalf * lean, EnumNames.scaleValue(bridgeX, openCenter, bodyLean, openCenter),
                neckHalf * bodyLean);
    }

    public static Path buildConnectorPath(SpringAnimator2 geometry,

                                    float closedCenter, float closedRadius,
                                    float openCenter, float openRadius,
                                    float top, Path reuse) {
        // A supplied path is rewound and reused, and otherwise a new one is made; the neck path is
        // rewound and reused for both subtractions.
        Path path = reuse != null ? reuse : new Path();
        path.rewind();
        Path neck = new Path();
        float bridgeX = geometry.velocity;

        // The quadrilateral spans from the closed edge points to the open edge points and is
        // symmetric about top.
        path.moveTo(geometry.closedEdgeX, top - geometry.closedEdgeY);
        path.lineTo(geometry.openEdgeX, top - geometry.damping);
        path.lineTo(geometry.openEdgeX, top + geometry.damping);
        path.lineTo(geometry.closedEdgeX, top + geometry.closedEdgeY);
        path.close();

        // Two circles above and below the bridge point are cut out, leaving the concave waist.
        neck.addCircle(bridgeX, top - geometry.target, geometry.period, Path.Direction.CW);
        neck.addCircle(bridgeX, top + geometry.target, geometry.period, Path.Direction.CW);
        path.op(neck, Path.Op.DIFFERENCE);

        neck.rewind();
        // Finally both original circles, shrunk by 1.5 and never below 0, are subtracted, so only
        // the bridge remains.
        neck.addCircle(closedCenter, top, Math.max(0.0f, closedRadius - 1.5f), Path.Direction.CW);
        neck.addCircle(openCenter, top, Math.max(0.0f, openRadius - 1.5f), Path.Direction.CW);
        path.op(neck, Path.Op.DIFFERENCE);
        return path;
    }
}
