/*
 * Supplies a point for each frame index, as chosen by the implementation.
 */
package app.notch;

import android.graphics.PointF;

public interface PointProvider {
    PointF getPoint(int frameIndex);
}
