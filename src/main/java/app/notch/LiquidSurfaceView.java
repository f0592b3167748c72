/*
 * Provides a translucent OpenGL ES 3 surface drawn on top of other content by a
 * LiquidGlassRenderer. The renderer is built from three rectangles, an amplitude meter and a style
 * taken from the Siri settings. Frames are drawn on request rather than continuously.
 * requestPixelCopy and scheduleFrameRetry form a loop that samples the surface into a small
 * bitmap, retrying on later animation frames, and bumpGeneration makes any loop started earlier
 * stop.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.PixelCopy;

import android.view.View;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LiquidSurfaceView extends GLSurfaceView {
    public final LiquidGlassRenderer renderer;
    public final Handler mainHandler;
    public final boolean hasIslandState;
    public final AtomicBoolean scheduled;
    public final MultiTaskRunnable frameCallback;
    public final int[] location;
    public final AtomicBoolean released = new AtomicBoolean(false);
    public boolean surfaceReady;
    public boolean framePresented;
    public boolean drawing;
    public boolean backdropValid;
    /**
     * Incremented by bumpGeneration; pending copy and retry steps that carry an older value return
     * without acting.
     */
    public int generation;

    public LiquidSurfaceView(AccessibilityService accessibilityService, RectF rectF, RectF rectF2, RectF rectF3, AmplitudeMeter amplitudeMeter, float f) {
        super(accessibilityService);
        DisplayState buildSiriStyle = SiriSettings.buildSiriStyle(accessibilityService);
        // Copies the loaded style but replaces one field with f clamped by SiriSettings.clampUnit.
        DisplayState displayState = new DisplayState(buildSiriStyle.glassParams, buildSiriStyle.palette, buildSiriStyle.blur, SiriSettings.clampUnit(f), buildSiriStyle.glow, buildSiriStyle.lowerGradient, buildSiriStyle.radius);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.location = new int[2];
        this.scheduled = new AtomicBoolean(false);
        this.frameCallback = new MultiTaskRunnable(this, 5);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        setEGLContextClientVersion(3);
        // Eight bits per RGBA channel and no depth or stencil buffer, matching the translucent
        // format.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setPreserveEGLContextOnPause(true);
        setBackgroundColor(0);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        NotchSettings loadSiriRenderAsset = RenderHelper.loadSiriRenderAsset(accessibilityService);
        // True only when the render asset loaded.
        this.hasIslandState = loadSiriRenderAsset != null;
        this.renderer = new LiquidGlassRenderer(rectF, rectF2, rectF3, amplitudeMeter, displayState, loadSiriRenderAsset);
        setRenderer(this.renderer);
        // Mode 0 is RENDERMODE_WHEN_DIRTY, so a frame is drawn only after requestRender.
        setRenderMode(0);
    }

    public final void bumpGeneration() {
        this.generation++;
    }

    public final void requestPixelCopy(MultiTaskRunnable multiTaskRunnable, int generation, int attempt) {
        if (generation != this.generation) {
            return;
        }
        if (!isAttachedToWindow() || getWidth() <= 0 || getHeight() <= 0) {
            scheduleFrameRetry(multiTaskRunnable, generation, attempt);
            return;
        }
        try {
            // Samples into a fixed 96 by 64 ARGB bitmap cleared to transparent. The listener gets
            // the bitmap, generation and attempt, and is called on the main handler.
            Bitmap bitmap = Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0);
            PixelCopy.request(this, bitmap, new PixelCopyListener(this, generation, bitmap, multiTaskRunnable, attempt), this.mainHandler);
        } catch (Throwable th) {
            Log.w("CookSiriGL", "liquid Surface PixelCopy unavailable attempt=" + attempt, th);
            scheduleFrameRetry(multiTaskRunnable, generation, attempt);
        }
    }

    public final void scheduleFrameRetry(MultiTaskRunnable multiTaskRunnable, int generation, int attempt) {
        if (generation != this.generation) {
            return;
        }
        // Stops once attempt + 1 reaches 24, e.g. at attempt = 23; the source island is kept.
        if (attempt + 1 >= 24) {
            Log.w("CookSiriGL", "liquid Surface frame not presented; source island retained");
        } else {
            // Retries on the next animation frame with the same generation; FrameRetryRunnable
            // carries the attempt count.
            postOnAnimation(new FrameRetryRunnable(this, multiTaskRunnable, generation, attempt));
        }
    }
}
