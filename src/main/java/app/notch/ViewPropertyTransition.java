/*
 * Motion curve that writes its computed value to one View property selected by kind, and reports
 * whether the curve is still active.
 */
package app.notch;

import android.view.View;

public final class ViewPropertyTransition extends MotionCurve {
    public final int kind;

    public ViewPropertyTransition(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean updateProperty(float value, long currentTime, View view, ViewValueStore store) {
        // Kinds 0–8 map to alpha, elevation, rotation, rotationX, rotationY, scaleX, scaleY,
        // translationX and translationY, and any other value sets translationZ. Each case returns
        // the inherited isActive flag after the write.
        switch (this.kind) {
            case 0:
                view.setAlpha(computeValue(value, currentTime, view, store));
                return this.isActive;
            case 1:
                view.setElevation(computeValue(value, currentTime, view, store));
                return this.isActive;
            case 2:
                view.setRotation(computeValue(value, currentTime, view, store));
                return this.isActive;
            case 3:
                view.setRotationX(computeValue(value, currentTime, view, store));
                return this.isActive;
            case 4:
                view.setRotationY(computeValue(value, currentTime, view, store));
                return this.isActive;
            case 5:
                view.setScaleX(computeValue(value, currentTime, view, store));
                return this.isActive;
            case 6:
                view.setScaleY(computeValue(value, currentTime, view, store));
                return this.isActive;
            case 7:
                view.setTranslationX(computeValue(value, currentTime, view, store));
                return this.isActive;
            case 8:
                view.setTranslationY(computeValue(value, currentTime, view, store));
                return this.isActive;
            default:
                view.setTranslationZ(computeValue(value, currentTime, view, store));
                return this.isActive;
        }
    }
}
