/*
 * Pushes a computed curve value into a view on each update. A MotionLayout gets setProgress
 * directly, and any other view is searched by reflection for a public setProgress(float). Once
 * that search fails, reflectionFailed stays set and later calls return false at once. In every
 * other case the call returns MotionCurve's isActive.
 */
package app.notch;

import android.util.Log;
import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Applique la valeur calculée via MotionLayout.setProgress(), ou par réflexion sur setProgress(float)
 * pour les autres vues.
 */
public final class MotionProgressSetter extends MotionCurve {
    public boolean reflectionFailed;

    @Override
    public final boolean updateProperty(float progress, long elapsedRealtimeMs, View view, ViewValueStore store) {
        if (view instanceof MotionLayout) {
            ((MotionLayout) view).setProgress(computeValue(progress, elapsedRealtimeMs, view, store));
            return isActive;
        }
        if (reflectionFailed) {
            return false;
        }
        Method method;
        try {
            // The method is looked up again on each call; only a NoSuchMethodException is
            // remembered.
            method = view.getClass().getMethod("setProgress", float.class);
        } catch (NoSuchMethodException exception) {
            reflectionFailed = true;
            method = null;
        }
        if (method != null) {
            try {
                method.invoke(view, computeValue(progress, elapsedRealtimeMs, view, store));
            } catch (IllegalAccessException | InvocationTargetException exception) {
                Log.e("ViewTimeCycle", "unable to setProgress", exception);
            }
        }
        return isActive;
    }
}
