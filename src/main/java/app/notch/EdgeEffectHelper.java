/*
 * Forwards a pull distance and displacement unchanged to EdgeEffect.onPull.
 */
package app.notch;

import android.widget.EdgeEffect;

public abstract class EdgeEffectHelper {
  public static void pull(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
    edgeEffect.onPull(deltaDistance, displacement);
  }
}
