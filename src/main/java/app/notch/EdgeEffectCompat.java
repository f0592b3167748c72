/*
 * Static helpers that call EdgeEffect methods which may be absent and fall back when they throw.
 * Catching Throwable also covers errors such as NoSuchMethodError. The attribute-set constructor
 * falls back to the context-only one, and getDistance falls back to 0. onPullDistance falls back
 * to onPull and reports 0 consumed.
 */
package app.notch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

public abstract class EdgeEffectCompat {
    public static EdgeEffect createEdgeEffect(Context context, AttributeSet attrs) {
        EdgeEffect edgeEffect;
        try {
            edgeEffect = new EdgeEffect(context, attrs);
        } catch (Throwable t) {
            edgeEffect = new EdgeEffect(context);
        }
        return edgeEffect;
    }

    public static float getDistanceCompat(EdgeEffect edgeEffect) {
        float distance;
        try {
            distance = edgeEffect.getDistance();
        } catch (Throwable t) {
            distance = 0.0F;
        }
        return distance;
    }

    public static float onPullDistanceCompat(EdgeEffect edgeEffect, float deltaDistance,
                                             float displacement) {
        float consumed;
        try {
            consumed = edgeEffect.onPullDistance(deltaDistance, displacement);
        } catch (Throwable t) {
            // The pull is still applied through the older call, but callers are told nothing was
            // consumed.
            edgeEffect.onPull(deltaDistance, displacement);
            consumed = 0.0F;
        }
        return consumed;
    }
}
