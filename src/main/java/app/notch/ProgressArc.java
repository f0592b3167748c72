package app.notch;

/**
 * Geometry of the percentage ring NotchDrawer draws on a 54.65-unit circle: a gauge open at the
 * bottom, from 149.53076 degrees clockwise to 30.46924 degrees (240.93848 degrees in all), drawn
 * with an 8.5-unit stroke and round caps.
 */
public final class ProgressArc {
    /** The whole gauge, in degrees: the circle minus the gap below 149.53076 and 30.46924. */
    public static final float GAUGE_ANGLE = 360.0F - 2.0F * (149.53076F - 90.0F);

    /** The angle one round cap adds beyond the end of the arc: half the stroke over the radius. */
    public static final float capAngle = (float) Math.toDegrees(8.5F / 2.0F / 54.65F);

    private ProgressArc() {
    }

    /** The part of the gauge a percentage (0 to 100) covers. */
    public static float sweepAngle(float percentage) {
        return GAUGE_ANGLE * percentage / 100.0F;
    }
}
