/*
 * A MotionCurve that changes nothing on the view and only returns isActive.
 */
package app.notch;

import android.view.View;

public final class TouchConsumer extends MotionCurve {
    @Override
    public final boolean updateProperty(float v, long millis, View target, ViewValueStore store) {
        return isActive;
    }
}
