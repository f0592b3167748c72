/*
 * Callback type that reduces a RectF of bounds to one float measurement.
 */
package app.notch;

import android.graphics.RectF;

public interface BoundsMeasurer {
    float measure(RectF bounds);
}
