/*
 * Applies a blend mode to a Paint, casting the Object argument to BlendMode.
 */
package app.notch;

import android.graphics.BlendMode;
import android.graphics.Paint;

public abstract class BlendModeHelper {
    public static void setBlendMode(Paint paint, Object blendMode) {
        paint.setBlendMode((BlendMode) blendMode);
    }
}
