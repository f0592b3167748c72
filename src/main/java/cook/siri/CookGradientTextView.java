/*
 * Draws the text with a horizontal seven-color gradient running from the left edge to the view's
 * full width. Each size change rebuilds the shader so the colors span the new width.
 */
package cook.siri;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public final class CookGradientTextView extends TextView {
    private static final int[] COLORS = {
            0xFFFF4D67, 0xFFFF8A3D, 0xFFFFD93D, 0xFF39D98A,
            0xFF36C5F0, 0xFF5B7CFA, 0xFFB45CFF
    };

    public CookGradientTextView(Context context) {
        super(context);
    }

    public CookGradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CookGradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyGradient(w);
    }

    private void applyGradient(int width) {
        // Width is zero before the first layout, and a zero-length gradient is skipped.
        if (width <= 0) return;
        // The null positions array spaces the seven colors evenly, and CLAMP extends the end
        // colors beyond the width.
        getPaint().setShader(new LinearGradient(
                0f,
                0f,
                width,
                0f,
                COLORS,
                null,
                Shader.TileMode.CLAMP
        ));
        // Redraws so the new shader shows without waiting for a text change.
        invalidate();
    }
}
