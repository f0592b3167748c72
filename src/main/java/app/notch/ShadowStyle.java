/*
 * Holds a paint shadow, made of a radius, an offset and a color, that can be copied, faded,
 * transformed by a matrix and applied to a Paint. applyShadow scales the color's alpha only for
 * the Paint it sets and leaves this object unchanged. applyAlpha instead folds the scaling into
 * shadowColor. transform maps the offset and radius in place.
 */
package app.notch;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class ShadowStyle {
    public float shadowRadius;
    public float shadowDx;
    public float shadowDy;
    public int shadowColor;
    /**
     * Scratch array created on the first transform and reused afterwards; a copy starts without
     * one.
     */
    public float[] tmpPoints;

    public ShadowStyle() {
        this.shadowRadius = 0.0f;
        this.shadowDx = 0.0f;
        this.shadowDy = 0.0f;
        this.shadowColor = 0;
    }

    public ShadowStyle(ShadowStyle shadowStyle) {
        this.shadowRadius = 0.0f;
        this.shadowDx = 0.0f;
        this.shadowDy = 0.0f;
        this.shadowColor = 0;
        this.shadowRadius = shadowStyle.shadowRadius;
        this.shadowDx = shadowStyle.shadowDx;
        this.shadowDy = shadowStyle.shadowDy;
        this.shadowColor = shadowStyle.shadowColor;
        this.tmpPoints = null;
    }

    public final void applyShadow(int alpha, Paint paint) {
        int multiplyAlphaComponent = KeyPathUtils.clampAlpha(alpha);
        int baseAlpha = Color.alpha(this.shadowColor);
        Matrix matrix = DrawUtils.tempMatrix;
        // Example: a shadow alpha of 128 with alpha 127 gives (128/255*127)/255*255 ≈ 63.75,
        // truncated to 63.
        int adjustedAlpha = (int) ((((baseAlpha / 255.0f) * multiplyAlphaComponent) / 255.0f) * 255.0f);
        if (adjustedAlpha > 0) {
            // The radius is kept above zero because setShadowLayer with radius 0 removes the
            // shadow layer instead of drawing a sharp shadow.
            paint.setShadowLayer(Math.max(this.shadowRadius, Float.MIN_VALUE), this.shadowDx, this.shadowDy, Color.argb(adjustedAlpha, Color.red(this.shadowColor), Color.green(this.shadowColor), Color.blue(this.shadowColor)));
        } else {
            // A fully transparent result clears any layer left from an earlier call.
            paint.clearShadowLayer();
        }
    }

    public final void applyAlpha(int alpha) {
        int multiplyAlphaComponent = KeyPathUtils.clampAlpha(alpha);
        // Rounds rather than truncates, so 128 with alpha 127 becomes 64 here, while applyShadow
        // would give 63.
        int combineResult = Math.round((multiplyAlphaComponent*Color.alpha(this.shadowColor)) / 255.0f);
        this.shadowColor = Color.argb(combineResult, Color.red(this.shadowColor), Color.green(this.shadowColor), Color.blue(this.shadowColor));
    }

    public final void transform(Matrix matrix) {
        if (this.tmpPoints == null) {
            this.tmpPoints = new float[2];
        }
        float[] fArr = this.tmpPoints;
        fArr[0] = this.shadowDx;
        fArr[1] = this.shadowDy;
        // mapVectors ignores the matrix translation, so only scale, rotation and skew move the
        // offset; mapRadius gives the transformed radius.
        matrix.mapVectors(fArr);
        float[] fArr2 = this.tmpPoints;
        this.shadowDx = fArr2[0];
        this.shadowDy = fArr2[1];
        this.shadowRadius = matrix.mapRadius(this.shadowRadius);
    }
}
