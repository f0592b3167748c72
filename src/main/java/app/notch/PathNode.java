/*
 * Holds one SVG-style path command, a letter plus its packed float arguments, and turns arrays of
 * these into an android Path. toPath walks the nodes in order and carries the current point, last
 * control point and sub-path start from node to node in a six-float array. It also tracks the
 * previous letter so that S, s, T and t can reflect the prior control point. Arcs go through
 * arcTo, which finds the ellipse centre from the endpoints and draws the arc as a chain of cubic
 * Bézier segments.
 */
package app.notch;

import android.graphics.Path;
import android.util.Log;

public final class PathNode {
    /**
     * May hold several repeats of the command, read in groups whose size depends on the letter,
     * e.g. an L node with four floats draws two lines.
     */
    public final float[] coordinates;
    /**
     * Uppercase letters take absolute coordinates and lowercase ones are relative to the current
     * point; letters toPath does not know draw nothing and read two floats per repeat.
     */
    public char type;

    public PathNode(char type, float[] coordinates) {
        this.type = type;
        this.coordinates = coordinates;
    }

    public PathNode(PathNode pathNode) {
        this.type = pathNode.type;
        float[] source = pathNode.coordinates;
        this.coordinates = NotchUtils.copyFloats(source, source.length);
    }

    /**
     * Endpoint arc: radii in user units, rotation in degrees, and the two flags choose the large
     * or small arc and the sweep direction; output is appended to path starting from fromX, fromY.
     */
    public static void arcTo(Path path, float fromX, float fromY, float toX, float toY, float radiusX, float radiusY, float rotation, boolean largeArc, boolean positiveSweep) {
        double radians = Math.toRadians(rotation);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        double x = fromX;
        double y = fromY;
        double rx = radiusX;
        // Both end points are mapped into the unit-circle space of the rotated ellipse.
        double x0p = (y * sin + x * cos) / rx;
        double ry = radiusY;
        // Same rotation by minus rotation as the line above, but for y; -fromX equals -x here.
        double y0p = (y * cos + -fromX * sin) / ry;
        double targetY = toY;
        double x1p = (targetY * sin + toX * cos) / rx;
        double y1p = (targetY * cos + -toX * sin) / ry;
        double dx = x0p - x1p;
        double dy = y0p - y1p;
        double midX = (x0p + x1p) / 2.0;
        double midY = (y0p + y1p) / 2.0;
        double distanceSq = dy * dy + dx * dx;
        // Coincident endpoints draw nothing at all.
        if (distanceSq == 0.0) {
            Log.w("PathParser", " Points are coincident");
            return;
        }
        // In unit-circle space the centre lies at distance sqrt(1 - d²/4) from the chord midpoint,
        // which is root times the chord length; this goes negative once the chord is longer than
        // 2, meaning the radii cannot reach both points.
        double discriminant = 1.0 / distanceSq - 0.25;
        if (discriminant < 0.0) {
            Log.w("PathParser", "Points are too far apart " + distanceSq);
            // Both radii are scaled by d/1.99999, slightly more than d/2, so the retry sees a
            // unit-space distance just under 2. For example d² = 9 gives a scale of about
            // 1.500008.
            float scale = (float) (Math.sqrt(distanceSq) / 1.99999);
            arcTo(path, fromX, fromY, toX, toY, radiusX * scale, scale * radiusY, rotation, largeArc, positiveSweep);
            return;
        }
        double root = Math.sqrt(discriminant);
        double scaledDx = root * dx;
        double scaledDy = root * dy;
        double centerX;
        double centerY;
        // The two flags pick one of the two possible centres: equal flags take the one on one side
        // of the chord, unequal flags the other.
        if (largeArc == positiveSweep) {
            centerX = midX - scaledDy;
            centerY = midY + scaledDx;
        } else {
            centerX = midX + scaledDy;
            centerY = midY - scaledDx;
        }
        double angle = Math.atan2(y0p - centerY, x0p - centerX);
        double sweepAngle = Math.atan2(y1p - centerY, x1p - centerX) - angle;
        // Forces the sweep's sign to match positiveSweep by adding or removing a full turn, e.g.
        // -π/2 with positiveSweep true becomes 3π/2.
        if (positiveSweep != (sweepAngle >= 0.0)) {
            if (sweepAngle > 0.0) {
                sweepAngle -= 6.283185307179586;
            } else {
                sweepAngle += 6.283185307179586;
            }
        }
        // The centre leaves unit space by scaling with the radii and rotating forward by rotation.
        double scaledCenterX = centerX * rx;
        double scaledCenterY = centerY * ry;
        double cx = scaledCenterX * cos - scaledCenterY * sin;
        double cy = scaledCenterY * cos + scaledCenterX * sin;
        // The arc is approximated by one cubic segment per quarter turn (or less).
        int segments = (int) Math.ceil(Math.abs(sweepAngle * 4.0 / 3.141592653589793));
        double cosTheta = Math.cos(radians);
        double sinTheta = Math.sin(radians);
        double cosStart = Math.cos(angle);
        double sinStart = Math.sin(angle);
        double negRx = -rx;
        double negRxCos = negRx * cosTheta;
        double rySin = ry * sinTheta;
        // Tangent of the rotated ellipse at the start angle, the derivative of (rx cos θ, ry sin
        // θ) rotated by the ellipse's rotation.
        double derivativeX = negRxCos * sinStart - rySin * cosStart;
        double negRxSin = negRx * sinTheta;
        double ryCos = ry * cosTheta;
        // The count is |sweep|·4/π rounded up, so each piece spans at most π/4, e.g. a sweep of
        // π/2 gives two segments of π/4 each.
        double segmentAngle = sweepAngle / segments;
        double derivativeY = cosStart * ryCos + sinStart * negRxSin;
        int segment = 0;
        while (segment < segments) {
            double nextAngle = angle + segmentAngle;
            double sinNext = Math.sin(nextAngle);
            double cosNext = Math.cos(nextAngle);
            // End point of this segment on the ellipse, at nextAngle.
            double nextX = rx * cosTheta * cosNext + cx - rySin * sinNext;
            double nextY = ryCos * sinNext + (rx * sinTheta * cosNext + cy);
            double nextDerivativeX = negRxCos * sinNext - rySin * cosNext;
            double nextDerivativeY = cosNext * ryCos + sinNext * negRxSin;
            double delta = nextAngle - angle;
            double tan = Math.tan(delta / 2.0);
            double sinDelta = Math.sin(delta);
            // Handle-length factor sin δ·(sqrt(4 + 3·tan²(δ/2)) − 1)/3, the usual factor for
            // fitting an elliptical arc of angle δ with one cubic; the handles lie along the start
            // and end tangents.
            double alpha = (Math.sqrt(tan * 3.0 * tan + 4.0) - 1.0) * sinDelta / 3.0;
            path.rLineTo(0.0f, 0.0f);
            // The first control point starts from x, y, which is fromX, fromY on the first segment
            // and the previous segment's end after that.
            path.cubicTo((float) (derivativeX * alpha + x), (float) (derivativeY * alpha + y), (float) (nextX - alpha * nextDerivativeX), (float) (nextY - alpha * nextDerivativeY), (float) nextX, (float) nextY);
            segment++;
            // Each segment's end point and tangent become the next segment's start.
            y = nextY;
            angle = nextAngle;
            derivativeY = nextDerivativeY;
            x = nextX;
            derivativeX = nextDerivativeX;
        }
    }

    /**
     * Appends to path without resetting it. The state starts at zero, so a list that does not
     * begin with a move starts at the origin. Each node's coordinate count must be a multiple of
     * its step, or the indexed reads run past the array.
     */
    public static void toPath(PathNode[] pathNodeArr, Path path) {
        // current point, last control point and start of the current sub-path
        float[] state = new float[6];
        // Starting as 'm' means a leading S, s, T or t reflects nothing and uses the current point
        // as its first control point.
        char previous = 'm';
        for (PathNode pathNode : pathNodeArr) {
            char type = pathNode.type;
            float currentX = state[0];
            float currentY = state[1];
            float controlX = state[2];
            float controlY = state[3];
            float startX = state[4];
            float startY = state[5];
            int step;
            // Step is the number of floats one repeat of the command uses.
            switch (type) {
                case 'A':
                case 'a':
                    step = 7;
                    break;
                case 'C':
                case 'c':
                    step = 6;
                    break;
                case 'H':
                case 'V':
                case 'h':
                case 'v':
                    step = 1;
                    break;
                case 'Q':
                case 'S':
                case 'q':
                case 's':
                    step = 4;
                    break;
                // Closing moves back to the sub-path start so that the next relative command
                // measures from there; Z has no drawing case below, so any floats it carries are
                // skipped two at a time.
                case 'Z':
                case 'z':
                    path.close();
                    path.moveTo(startX, startY);
                    currentX = startX;
                    controlX = currentX;
                    currentY = startY;
                    controlY = currentY;
                    // falls through
                default:
                    step = 2;
                    break;
            }
            int index = 0;
            while (true) {
                float[] coords = pathNode.coordinates;
                if (index >= coords.length) {
                    break;
                }
                switch (type) {
                    case 'A':
                        // After an arc the control point equals the end point, so a following S or
                        // T reflects to the end point itself.
                        arcTo(path, currentX, currentY, coords[index + 5], coords[index + 6], coords[index], coords[index + 1], coords[index + 2], coords[index + 3] != 0.0f, coords[index + 4] != 0.0f);
                        controlX = coords[index + 5];
                        currentY = coords[index + 6];
                        controlY = currentY;
                        currentX = controlX;
                        break;
                    case 'C':
                        path.cubicTo(coords[index], coords[index + 1], coords[index + 2], coords[index + 3], coords[index + 4], coords[index + 5]);
                        currentX = coords[index + 4];
                        currentY = coords[index + 5];
                        controlX = coords[index + 2];
                        controlY = coords[index + 3];
                        break;
                    case 'H':
                        path.lineTo(coords[index], currentY);
                        currentX = coords[index];
                        break;
                    case 'L':
                        path.lineTo(coords[index], coords[index + 1]);
                        currentX = coords[index];
                        currentY = coords[index + 1];
                        break;
                    case 'M':
                        currentX = coords[index];
                        currentY = coords[index + 1];
                        // Only the first pair of an M moves and sets the sub-path start; later
                        // pairs in the same node are drawn as lines.
                        if (index > 0) {
                            path.lineTo(currentX, currentY);
                        } else {
                            path.moveTo(currentX, currentY);
                            startX = currentX;
                            startY = currentY;
                        }
                        break;
                    case 'Q':
                        path.quadTo(coords[index], coords[index + 1], coords[index + 2], coords[index + 3]);
                        controlX = coords[index];
                        controlY = coords[index + 1];
                        currentX = coords[index + 2];
                        currentY = coords[index + 3];
                        break;
                    case 'S':
                        // Reflects the last control point through the current point, e.g. current
                        // (10, 10) and control (6, 8) give (14, 12). currentX, currentY briefly
                        // hold that control point before being overwritten below.
                        if (previous == 'c' || previous == 's' || previous == 'C' || previous == 'S') {
                            currentX = currentX * 2.0f - controlX;
                            currentY = currentY * 2.0f - controlY;
                        }
                        path.cubicTo(currentX, currentY, coords[index], coords[index + 1], coords[index + 2], coords[index + 3]);
                        controlX = coords[index];
                        controlY = coords[index + 1];
                        currentX = coords[index + 2];
                        currentY = coords[index + 3];
                        break;
                    case 'T':
                        // The reflected point is also saved as the new control point, so a chain
                        // of T commands keeps reflecting.
                        if (previous == 'q' || previous == 't' || previous == 'Q' || previous == 'T') {
                            currentX = currentX * 2.0f - controlX;
                            currentY = currentY * 2.0f - controlY;
                        }
                        path.quadTo(currentX, currentY, coords[index], coords[index + 1]);
                        controlX = currentX;
                        controlY = currentY;
                        currentX = coords[index];
                        currentY = coords[index + 1];
                        break;
                    case 'V':
                        path.lineTo(currentX, coords[index]);
                        currentY = coords[index];
                        break;
                    case 'a': {
                        // The end point is made absolute because arcTo works only in absolute
                        // coordinates.
                        float endX = coords[index + 5] + currentX;
                        float endY = coords[index + 6] + currentY;
                        arcTo(path, currentX, currentY, endX, endY, coords[index], coords[index + 1], coords[index + 2], coords[index + 3] != 0.0f, coords[index + 4] != 0.0f);
                        currentX += coords[index + 5];
                        currentY += coords[index + 6];
                        controlX = currentX;
                        controlY = currentY;
                        break;
                    }
                    case 'c':
                        path.rCubicTo(coords[index], coords[index + 1], coords[index + 2], coords[index + 3], coords[index + 4], coords[index + 5]);
                        // Relative commands still store absolute control points, so later
                        // reflections can mix absolute and relative letters.
                        controlX = coords[index + 2] + currentX;
                        controlY = currentY + coords[index + 3];
                        currentX += coords[index + 4];
                        currentY += coords[index + 5];
                        break;
                    case 'h':
                        path.rLineTo(coords[index], 0.0f);
                        currentX += coords[index];
                        break;
                    case 'l':
                        path.rLineTo(coords[index], coords[index + 1]);
                        currentX += coords[index];
                        currentY += coords[index + 1];
                        break;
                    case 'm': {
                        float dx = coords[index];
                        currentX += dx;
                        float dy = coords[index + 1];
                        currentY += dy;
                        // The first pair is a relative move and sets the sub-path start; later
                        // pairs are relative lines.
                        if (index <= 0) {
                            path.rMoveTo(dx, dy);
                            startX = currentX;
                            startY = currentY;
                        } else {
                            path.rLineTo(dx, dy);
                        }
                        break;
                    }
                    case 'q':
                        path.rQuadTo(coords[index], coords[index + 1], coords[index + 2], coords[index + 3]);
                        controlX = coords[index] + currentX;
                        controlY = currentY + coords[index + 1];
                        currentX += coords[index + 2];
                        currentY += coords[index + 3];
                        break;
                    case 's': {
                        float dx;
                        float dy;
                        // For the relative form the reflected control point is given as an offset
                        // from the current point, e.g. current (10, 10) and control (6, 8) give
                        // (4, 2).
                        if (previous != 'c' && previous != 's' && previous != 'C' && previous != 'S') {
                            dx = 0.0f;
                            dy = 0.0f;
                        } else {
                            dy = currentY - controlY;
                            dx = currentX - controlX;
                        }
                        path.rCubicTo(dx, dy, coords[index], coords[index + 1], coords[index + 2], coords[index + 3]);
                        controlX = coords[index] + currentX;
                        controlY = currentY + coords[index + 1];
                        currentX += coords[index + 2];
                        currentY += coords[index + 3];
                        break;
                    }
                    case 't': {
                        float dx;
                        float dy;
                        if (previous != 'q' && previous != 't' && previous != 'Q' && previous != 'T') {
                            dy = 0.0f;
                            dx = 0.0f;
                        } else {
                            dx = currentX - controlX;
                            dy = currentY - controlY;
                        }
                        path.rQuadTo(dx, dy, coords[index], coords[index + 1]);
                        // The reflected offset is turned back into an absolute control point for
                        // the next T or t.
                        controlY = currentY + dy;
                        controlX = dx + currentX;
                        currentX += coords[index];
                        currentY += coords[index + 1];
                        break;
                    }
                    case 'v':
                        path.rLineTo(0.0f, coords[index]);
                        currentY += coords[index];
                        break;
                    default:
                        break;
                }
                // Updated after each repeat, so repeats inside one S node reflect off the repeat
                // before them.
                previous = type;
                index += step;
            }
            // Written back so the next node continues from where this one ended.
            state[0] = currentX;
            state[1] = currentY;
            state[2] = controlX;
            state[3] = controlY;
            state[4] = startX;
            state[5] = startY;
            previous = pathNode.type;
        }
    }
}
