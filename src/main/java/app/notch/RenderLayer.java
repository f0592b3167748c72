/*
 * Extends TransitionCallback with a clip hook and a layer drawing hook.
 */
package app.notch;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public interface RenderLayer extends TransitionCallback {
    void applyClip(RectF rectF, Matrix matrix, boolean includeParents);

    void drawLayer(Canvas canvas, Matrix matrix, int alpha, ShadowStyle shadowStyle);
}
