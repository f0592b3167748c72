/*
 * Bundles the constants of a color appearance viewing environment and builds one shared STANDARD
 * instance in the static initializer from RenderHelper's D65 white point, cat02Forward matrix and
 * reference lightness. The constructor only stores its arguments, so any other instance needs
 * precomputed inputs.
 */
package app.notch;

public final class ViewingConditions {
    public static final ViewingConditions STANDARD;
    public final float adaptingLuminance;
    public final float achromaticResponse;
    public final float brightnessInduction;
    public final float chromaticInduction;
    public final float surroundFactor;
    public final float discountingFactor;
    public final float[] rgbScaling;
    public final float luminanceFactor;
    public final float luminanceFactorRoot;
    public final float backgroundRatio;

    public ViewingConditions(float adapting, float achromatic, float brightnessInd,
            float chromaticInd, float surround, float discounting, float[] rgb,
            float luminanceFactor, float luminanceFactorRoot, float backgroundRatio) {
        this.adaptingLuminance = adapting;
        this.achromaticResponse = achromatic;
        this.brightnessInduction = brightnessInd;
        this.chromaticInduction = chromaticInd;
        this.surroundFactor = surround;
        this.discountingFactor = discounting;
        this.rgbScaling = rgb;
        this.luminanceFactor = luminanceFactor;
        this.luminanceFactorRoot = luminanceFactorRoot;
        this.backgroundRatio = backgroundRatio;
    }

    static {
        float[] white = RenderHelper.whitePointD65;
        float luminance = (float) ((RenderHelper.getReferenceLightness() * 63.66197723675813) / 100.0);
        float[][] matrix = RenderHelper.cat02Forward;
        // The white point is multiplied by cat02Forward to give x, y and z, which every later
        // channel value is built from.
        float x = (matrix[0][0] * white[0]) + (matrix[0][1] * white[1]) + (matrix[0][2] * white[2]);
        float y = (matrix[1][0] * white[0]) + (matrix[1][1] * white[1]) + (matrix[1][2] * white[2]);
        float z = (matrix[2][0] * white[0]) + (matrix[2][1] * white[1]) + (matrix[2][2] * white[2]);

        // The condition compares two constants and is always true, so surround is 0.69f.
        float surround = 1.0f >= 0.9 ? 0.69f : 0.655f;
        float discounting = StringFormatter.blend((float) Math.exp((-luminance - 42.0f) / 92.0f), 0.2777778f, 1.0f, 1.0f);
        
        // Clamps the blended value to the range 0 to 1.
        if (discounting > 1.0) {
            discounting = 1.0f;
        } else if (discounting < 0.0) {
            discounting = 0.0f;
        }

        // Each channel scale mixes 100 divided by the white component with 1, weighted by
        // discounting: at 1 the scale is 100/x, and at 0 it is 1.
        float rScale = (100.0f / x * discounting) + 1.0f - discounting;
        float gScale = (100.0f / y * discounting) + 1.0f - discounting;
        float bScale = (100.0f / z * discounting) + 1.0f - discounting;
        float[] rgb = {rScale, gScale, bScale};

        // With k = 1/(5L+1), the luminance factor is 0.1 times (1 minus k to the fourth) squared
        // times the cube root of 5L, plus k to the fourth times L; for L = 0, k is 1 and the
        // factor is 0.
        float flareFactor = 1.0f / ((5.0f * luminance) + 1.0f);
        float flareFactor4 = flareFactor * flareFactor * flareFactor * flareFactor;
        float invFlare4 = 1.0f - flareFactor4;
        float luminanceFactor = (0.1f * invFlare4 * invFlare4 * ((float) Math.cbrt(luminance * 5.0d))) + (flareFactor4 * luminance);

        float lightness = RenderHelper.getReferenceLightness();
        float adaptingLuminance = lightness / white[1];
        // backgroundRatio is the square root of lightness over white[1] plus 1.48, and both
        // induction factors are 0.725 divided by the fifth root of that same ratio.
        float backgroundRatio = ((float) Math.sqrt(adaptingLuminance)) + 1.48f;
        float term = (float) Math.pow(adaptingLuminance, 0.2d);
        float chromaticInduction = 0.725f / term;
        float brightnessInduction = chromaticInduction;

        // Each scaled white channel is raised to the power 0.42 and then compressed as 400a/(a +
        // 27.13), so the result grows toward 400 but never reaches it. The achromatic response
        // weights the three results by 2, 1 and 0.05 and multiplies the sum by
        // brightnessInduction.
        float[] rgbAdapted = {
            (float) Math.pow((rgb[0] * luminanceFactor * x) / 100.0d, 0.42d),
            (float) Math.pow((rgb[1] * luminanceFactor * y) / 100.0d, 0.42d),
            (float) Math.pow((rgb[2] * luminanceFactor * z) / 100.0d, 0.42d)
        };
        float[] rgbScaled = {
            (rgbAdapted[0] * 400.0f) / (rgbAdapted[0] + 27.13f),
            (rgbAdapted[1] * 400.0f) / (rgbAdapted[1] + 27.13f),
            (rgbAdapted[2] * 400.0f) / (rgbAdapted[2] + 27.13f)
        };
        float achromaticResponse = (((rgbScaled[2] * 0.05f) + ((rgbScaled[0] * 2.0f) + rgbScaled[1])) * brightnessInduction);

        // The discountingFactor field receives the constant 1.0f, while the computed discounting
        // value feeds only the channel scales; luminanceFactorRoot is the fourth root of the
        // luminance factor.
        STANDARD = new ViewingConditions(adaptingLuminance, achromaticResponse, brightnessInduction, chromaticInduction, surround, 1.0f, rgb, luminanceFactor, (float) Math.pow(luminanceFactor, 0.25d), backgroundRatio);
    }
}
