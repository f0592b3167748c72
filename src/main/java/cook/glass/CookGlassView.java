/*
 * Draws a rounded glass panel over a backdrop that comes from a given bitmap, from an ImageView's
 * bitmap drawable, or from a snapshot of a source view. onDraw builds the rounded path and then
 * paints, in order, the outer shadow, the backdrop material, the inner shade, the highlights and
 * the rim. The material comes from the engine's runtime shader when the profile's tier allows it,
 * and from gradient layers otherwise. The profile from CookLiquidGlassEngine.resolveProfile
 * supplies the tier, opacity, highlight strength and role, and setRole and refreshProfile clear
 * the cached shader and blur state whenever it is re-resolved. A self-reposting ticker animates
 * the highlights for ACTIVE_SETTLE_MS after a resize or a setActivityLevel call.
 */
package cook.glass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public final class CookGlassView extends View {
    /**
     * How long the ticker keeps animating after the latest resize or activity update before it
     * settles.
     */
    private static final long ACTIVE_SETTLE_MS = 720L;
    private static final String TAG = "CookGlassView";

    private final Paint materialPaint;
    private final Paint highlightPaint;
    private final Paint shadowPaint;
    private final Paint rimPaint;
    private final RectF bounds = new RectF();
    private final Path shape = new Path();
    private final Matrix sourceMatrix = new Matrix();
    /**
     * Reposts itself at CookFrameRatePolicy's frame interval and advances phase by 0.026 + 0.018 ×
     * activity per frame; at activity 0.36 that is 0.03248 per frame. Once the deadline passes, or
     * reduce motion is on, it zeroes activity, redraws once and stops.
     */
    private final Runnable activeTicker = new Runnable() {
        @Override
        public void run() {
            if (SystemClock.uptimeMillis() >= activeUntil || profile.reduceMotion) {
                activityLevel = 0f;
                invalidate();
                return;
            }
            phase += 0.026f + activityLevel * 0.018f;
            invalidate();
            postDelayed(this, CookFrameRatePolicy.frameIntervalMillis(getContext()));
        }
    };

    private CookGlassProfile profile;
    private WeakReference<View> sourceView;
    private WeakReference<View> backgroundTarget;
    private Drawable originalBackground;
    private Bitmap sourceBitmap;
    /**
     * The engine's shader and blur objects are held as Object and passed back to the engine for
     * reuse; the failure flags stop retrying until setRole or a backdrop setter clears them.
     */
    private Object runtimeShader;
    private Object renderBlurEffect;
    private boolean runtimeShaderFailed;
    private boolean renderBlurFailed;
    private float activityLevel;
    private float phase;
    private long activeUntil;
    /**
     * At 1 the corner radius is min(half height, 28dp); at 0 it is half the height, which gives a
     * full pill.
     */
    private float morphProgress = 1f;
    /**
     * A value of -1 means not yet measured; isBrightBackdrop caches its result here.
     */
    private float sourceLuminance = -1f;

    public CookGlassView(Context context) {
        this(context, null);
    }

    public CookGlassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        materialPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Starts with the role-0 profile until setRole is called.
        profile = CookLiquidGlassEngine.resolveProfile(context, 0);
    }

    /**
     * A quality tier of 0 hides the view. When enabled, the bound target's own background is made
     * fully transparent so the glass replaces it; mutate() keeps that alpha change off other users
     * of the same drawable state. When disabled, the saved original is restored at full alpha.
     */
    private void applyEnabledState() {
        boolean enabled = profile != null && profile.qualityTier != 0;
        setVisibility(enabled ? View.VISIBLE : View.GONE);
        View target = backgroundTarget == null ? null : backgroundTarget.get();
        if (target == null) return;
        if (enabled) {
            Drawable background = target.getBackground();
            if (background != null) background.mutate().setAlpha(0);
        } else {
            if (originalBackground != null) originalBackground.mutate().setAlpha(255);
            target.setBackground(originalBackground);
        }
    }

    private void applyRenderBlur() {
        if (renderBlurFailed) return;
        try {
            // The previous effect is passed in so the engine can reuse it. If this throws, the
            // flag skips it on later frames while the rest of the painting still runs.
            renderBlurEffect = CookLiquidGlassEngine.prepareRenderBlur(this, renderBlurEffect, profile);
        } catch (Throwable error) {
            renderBlurFailed = true;
            renderBlurEffect = null;
            Log.w(TAG, "RenderEffect blur unavailable; fallback retained", error);
        }
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * Paints the backdrop at profile opacity and then a vertical light-to-dark tint whose strength
     * follows whether the backdrop is bright.
     */
    private void drawFallbackMaterial(Canvas canvas) {
        Shader shader = sourceShader();
        materialPaint.setShader(shader);
        materialPaint.setAlpha(Math.round(profile.opacity * 255f));
        canvas.drawPath(shape, materialPaint);
        materialPaint.setShader(null);

        // With opacity 0.72, darkAlpha = round(64 + 66.24) = 130. A bright backdrop gives a top
        // white alpha of max(18, 26) = 26 and a bottom black alpha of min(210, 160) = 160. A dark
        // backdrop gives max(22, 43) = 43 on top and 130 at the bottom.
        int darkAlpha = Math.round(64f + profile.opacity * 92f);
        materialPaint.setAlpha(255);
        boolean brightBackdrop = isBrightBackdrop();
        materialPaint.setShader(new LinearGradient(0, 0, 0, getHeight(),
                brightBackdrop
                        ? Color.argb(Math.max(18, darkAlpha / 5), 255, 255, 255)
                        : Color.argb(Math.max(22, darkAlpha / 3), 255, 255, 255),
                brightBackdrop
                        ? Color.argb(Math.min(210, darkAlpha + 30), 0, 0, 0)
                        : Color.argb(darkAlpha, 0, 0, 0),
                Shader.TileMode.CLAMP));
        canvas.drawPath(shape, materialPaint);
        materialPaint.setShader(null);
    }

    private void drawHighlights(Canvas canvas, float radius) {
        // The horizontal sway of the highlights is sin(phase) × width × 0.08 × activity, so with
        // no activity the highlights stay fixed.
        float direction = (float) Math.sin(phase) * getWidth() * 0.08f * activityLevel;
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(dp(1.2f));
        // With highlight 0.66 this gives alpha round(125.4) = 125 at the bright end of the rim
        // gradient.
        int strong = Math.round(190f * profile.highlight);
        highlightPaint.setShader(new LinearGradient(direction, 0, getWidth() * 0.84f + direction, getHeight() * 0.72f,
                new int[]{Color.argb(strong, 255, 255, 255),
                        Color.argb(Math.round(strong * 0.32f), 170, 214, 255),
                        Color.TRANSPARENT},
                null,
                Shader.TileMode.CLAMP));
        RectF rim = new RectF(bounds);
        rim.inset(dp(1.1f), dp(1.1f));
        // The radius shrinks by the inset so the stroke follows the outer curve, and it is floored
        // at 0 for small radii.
        canvas.drawRoundRect(rim, Math.max(0, radius - dp(1.1f)), Math.max(0, radius - dp(1.1f)), highlightPaint);
        highlightPaint.setShader(null);

        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setShader(new RadialGradient(getWidth() * 0.20f + direction, getHeight() * 0.06f,
                Math.max(getWidth(), getHeight()) * 0.52f,
                Color.argb(Math.round(62f * profile.highlight), 255, 255, 255),
                Color.TRANSPARENT,
                Shader.TileMode.CLAMP));
        canvas.save();
        // The clip keeps the radial sheen inside the rounded shape, since the rectangle covers the
        // full bounds.
        canvas.clipPath(shape);
        canvas.drawRect(bounds, highlightPaint);
        canvas.restore();
        highlightPaint.setShader(null);
    }

    private void drawInnerShade(Canvas canvas, float radius) {
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(dp(2.0f));
        shadowPaint.setShader(new LinearGradient(0, 0, 0, getHeight(),
                0x08000000,
                0x86000000,
                Shader.TileMode.CLAMP));
        RectF inner = new RectF(bounds);
        inner.inset(dp(1.25f), dp(1.25f));
        canvas.drawRoundRect(inner, Math.max(0, radius - dp(1.25f)), Math.max(0, radius - dp(1.25f)), shadowPaint);
        shadowPaint.setShader(null);
    }

    private void drawOuterShadow(Canvas canvas, float radius) {
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(dp(3.0f));
        shadowPaint.setColor(0x62000000);
        // OUTER blur paints only outside the stroked shape, which gives a soft halo; the filter is
        // cleared afterwards so drawInnerShade, which reuses shadowPaint, is not blurred.
        shadowPaint.setMaskFilter(new BlurMaskFilter(dp(3.0f), BlurMaskFilter.Blur.OUTER));
        canvas.drawRoundRect(bounds, radius, radius, shadowPaint);
        shadowPaint.setMaskFilter(null);
    }

    private void drawRim(Canvas canvas, float radius) {
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(Math.max(1f, dp(0.72f)));
        rimPaint.setColor(0x70FFFFFF);
        RectF outer = new RectF(bounds);
        outer.inset(dp(0.55f), dp(0.55f));
        canvas.drawRoundRect(outer, Math.max(0, radius - dp(0.55f)), Math.max(0, radius - dp(0.55f)), rimPaint);
    }

    private boolean drawRuntimeMaterial(Canvas canvas) {
        // Used only from tier 3 up. A non-Shader result or any exception disables it until a
        // reset, and the caller then draws the fallback material.
        if (profile.qualityTier < 3 || runtimeShaderFailed) return false;
        try {
            Shader source = sourceShader();
            Object shader = CookLiquidGlassEngine.prepareRuntimeShader(runtimeShader, source, getWidth(), getHeight(), profile, phase, activityLevel);
            if (!(shader instanceof Shader)) {
                runtimeShaderFailed = true;
                return false;
            }
            // Cached so the next frame hands the same shader back to the engine.
            runtimeShader = shader;
            materialPaint.setShader((Shader) shader);
            materialPaint.setAlpha(255);
            canvas.drawPath(shape, materialPaint);
            materialPaint.setShader(null);
            return true;
        } catch (Throwable error) {
            runtimeShaderFailed = true;
            runtimeShader = null;
            Log.w(TAG, "AGSL material unavailable; fallback enabled", error);
            return false;
        }
    }

    private boolean isBrightBackdrop() {
        // Uses the cached measurement when present. Without a usable bitmap it answers from
        // profile.darkBackdrop and caches nothing, so a bitmap that arrives later is still
        // measured.
        if (sourceLuminance >= 0f) return sourceLuminance >= 0.58f;
        if (sourceBitmap == null || sourceBitmap.isRecycled()) return !profile.darkBackdrop;
        try {
            long sum = 0L;
            int count = 0;
            // Samples a 4×4 grid at interior fifths and avoids the edges; for a bitmap 101 px wide
            // the columns are x = 20, 40, 60, 80.
            for (int y = 1; y <= 4; y++) {
                for (int x = 1; x <= 4; x++) {
                    int sampleX = (sourceBitmap.getWidth() - 1) * x / 5;
                    int sampleY = (sourceBitmap.getHeight() - 1) * y / 5;
                    int pixel = sourceBitmap.getPixel(sampleX, sampleY);
                    // Rec. 709 luma weights; the average over all samples is normalized to 0..1
                    // and compared with 0.58.
                    sum += Math.round(0.2126f * Color.red(pixel) + 0.7152f * Color.green(pixel) + 0.0722f * Color.blue(pixel));
                    count++;
                }
            }
            sourceLuminance = count == 0 ? 0f : sum / (count * 255f);
        } catch (Throwable ignored) {
            // If any pixel read fails, the result is pinned to 0 or 1 from the profile so sampling
            // isn't retried every frame.
            sourceLuminance = profile.darkBackdrop ? 0f : 1f;
        }
        return sourceLuminance >= 0.58f;
    }

    private static float lerp(float start, float end, float value) {
        return start + (end - start) * value;
    }

    private Shader sourceShader() {
        // The backdrop is resolved once and cached. An ImageView's BitmapDrawable is used directly
        // and downscaled to 32×32 for role 2; any other source view is drawn into a new ARGB_8888
        // bitmap of its size.
        if (sourceBitmap == null && sourceView != null) {
            View source = sourceView.get();
            if (source instanceof ImageView) {
                Drawable drawable = ((ImageView) source).getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    sourceBitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (sourceBitmap != null && profile.role == 2) {
                        try {
                            // If scaling fails, the full-size bitmap is kept.
                            sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, 32, 32, true);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
            // A source that is not laid out yet (1 px or less) is skipped; sourceBitmap stays
            // null, so the capture is tried again on the next draw.
            if (sourceBitmap == null && source != null && source.getWidth() > 1 && source.getHeight() > 1) {
                try {
                    int captureWidth = source.getWidth();
                    int captureHeight = source.getHeight();
                    sourceBitmap = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.ARGB_8888);
                    Canvas capture = new Canvas(sourceBitmap);
                    source.draw(capture);
                } catch (Throwable ignored) {
                    sourceBitmap = null;
                }
            }
        }
        // Without a bitmap, a diagonal gradient is used whose middle color depends on the role
        // and, for roles 2 and 3, on dynamicColor.
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            int base = Color.argb(255, 5, 9, 18);
            int mid = profile.role == 2 && profile.dynamicColor
                    ? Color.argb(255, 40, 31, 91)
                    : profile.role == 3 && profile.dynamicColor
                    ? Color.argb(255, 18, 60, 94)
                    : profile.role == 4
                    ? Color.argb(255, 5, 58, 42)
                    : Color.argb(255, 18, 24, 40);
            return new LinearGradient(0, 0, getWidth(), getHeight(), new int[]{base, mid, base},
                    new float[]{0f, 0.56f, 1f}, Shader.TileMode.CLAMP);
        }
        BitmapShader shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Center-crop: the larger ratio makes the bitmap cover the view. For a 400×100 view and a
        // 200×200 bitmap, scale = max(2, 0.5) = 2, dx = 0 and dy = (100 − 400) / 2 = −150.
        float scale = Math.max(getWidth() / (float) Math.max(1, sourceBitmap.getWidth()),
                getHeight() / (float) Math.max(1, sourceBitmap.getHeight()));
        float dx = (getWidth() - sourceBitmap.getWidth() * scale) * 0.5f;
        float dy = (getHeight() - sourceBitmap.getHeight() * scale) * 0.5f;
        sourceMatrix.reset();
        sourceMatrix.setScale(scale, scale);
        sourceMatrix.postTranslate(dx, dy);
        shader.setLocalMatrix(sourceMatrix);
        return shader;
    }

    /**
     * The target is held weakly; the original drawable is kept so it can be restored when the
     * effect is disabled.
     */
    public void bindBackgroundTarget(View target, Drawable original) {
        backgroundTarget = target == null ? null : new WeakReference<>(target);
        originalBackground = original;
        applyEnabledState();
    }

    public int getRole() {
        return profile == null ? 0 : profile.role;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticker from reposting onto a detached view.
        removeCallbacks(activeTicker);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CookFrameRatePolicy.invalidate();
        // Re-applies the enabled state on attach so a target bound earlier is hidden or restored
        // to match the current profile.
        applyEnabledState();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing when disabled or when either dimension is 1 px or less.
        if (profile == null || profile.qualityTier == 0 || getWidth() <= 1 || getHeight() <= 1) return;
        bounds.set(0.5f, 0.5f, getWidth() - 0.5f, getHeight() - 0.5f);
        float fullRadius = bounds.height() * 0.5f;
        // For a 120 px tall view at density 2, bounds height is 119 and fullRadius is 59.5;
        // progress 1 gives min(59.5, 56) = 56, and progress 0.5 gives 57.75.
        float currentRadius = lerp(fullRadius, Math.min(fullRadius, dp(28f)), morphProgress);
        shape.reset();
        shape.addRoundRect(bounds, currentRadius, currentRadius, Path.Direction.CW);

        // Shadow is drawn before the clip because OUTER blur lies outside the shape; shade,
        // highlights and rim are drawn after restore so their strokes are not cut.
        drawOuterShadow(canvas, currentRadius);
        applyRenderBlur();
        canvas.save();
        canvas.clipPath(shape);
        if (!drawRuntimeMaterial(canvas)) drawFallbackMaterial(canvas);
        canvas.restore();
        drawInnerShade(canvas, currentRadius);
        drawHighlights(canvas, currentRadius);
        drawRim(canvas, currentRadius);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Only a real change to a size above 1 px starts a short burst at activity 0.36, and only
        // when reduce motion is off.
        if (width > 1 && height > 1 && (width != oldWidth || height != oldHeight) && profile != null && !profile.reduceMotion) {
            activityLevel = 0.36f;
            activeUntil = SystemClock.uptimeMillis() + ACTIVE_SETTLE_MS;
            removeCallbacks(activeTicker);
            post(activeTicker);
        }
    }

    public void refreshProfile() {
        // Re-resolves the profile for the current role, e.g. after settings change, and resets the
        // caches as setRole does.
        setRole(getRole());
    }

    public void setActivityLevel(float level) {
        activityLevel = clamp(level);
        // Near-zero activity or reduce motion stops the ticker; the clamped level is still stored
        // and used by the next draw.
        if (activityLevel <= 0.01f || profile.reduceMotion) {
            removeCallbacks(activeTicker);
            invalidate();
            return;
        }
        activeUntil = SystemClock.uptimeMillis() + ACTIVE_SETTLE_MS;
        removeCallbacks(activeTicker);
        post(activeTicker);
    }

    public void setBackdropBitmap(Bitmap bitmap) {
        // Replaces any source view and resets the luminance cache, the engine objects and both
        // failure flags so runtime shading and blur are tried again.
        sourceBitmap = bitmap;
        sourceLuminance = -1f;
        sourceView = null;
        runtimeShader = null;
        renderBlurEffect = null;
        runtimeShaderFailed = false;
        renderBlurFailed = false;
        invalidate();
    }

    public void setBackdropView(View view) {
        // Unlike setBackdropBitmap, this keeps the blur effect and its failure flag; the new view
        // is captured lazily on the next draw.
        sourceView = view == null ? null : new WeakReference<>(view);
        sourceBitmap = null;
        sourceLuminance = -1f;
        runtimeShader = null;
        runtimeShaderFailed = false;
        invalidate();
    }

    public void setMorphProgress(float progress) {
        morphProgress = clamp(progress);
        invalidate();
    }

    public void setRole(int role) {
        // A new profile can change the tier or role, so every cached engine object and failure
        // flag is cleared before the enabled state is re-applied.
        profile = CookLiquidGlassEngine.resolveProfile(getContext(), role);
        runtimeShader = null;
        renderBlurEffect = null;
        runtimeShaderFailed = false;
        renderBlurFailed = false;
        applyEnabledState();
        invalidate();
    }
}
