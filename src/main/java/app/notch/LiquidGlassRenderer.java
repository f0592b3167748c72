package app.notch;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plain stand-in for the Siri island's glass renderer: draws the target bounds as a plain fill in
 * the style's first colour and keeps the expand/collapse/reverse animation state the island sets
 * and reads. The render asset it is handed is kept as it is and never decoded.
 */
public final class LiquidGlassRenderer implements GLSurfaceView.Renderer {
    public static final long EXPAND_MILLIS = 420L;
    public static final long COLLAPSE_MILLIS = 260L;

    public final RectF islandRect;
    public final RectF returnRect;
    public final RectF frameRect;
    public final AmplitudeMeter amplitudeMeter;
    public final NotchSettings renderAsset;
    public DisplayState style;

    public volatile boolean active;
    public volatile boolean running;
    public volatile boolean collapsing;
    public volatile boolean reversing;
    public volatile boolean resumed;
    public boolean finished;
    public boolean destroyed;

    public float currentProgress;
    public float currentBroad;
    public float currentTransverse;
    public float collapseFromProgress;
    public float collapseFromBroad;
    public float collapseFromTransverse;
    public float reverseProgress;
    public float reverseBroad;
    public float reverseTransverse;
    public long expandStartMillis;
    public long collapseStartMillis;
    public long reverseStartMillis;
    public long reverseDurationMillis;
    public long lastFrameMillis;

    public float coverGate;
    public RectF targetBounds;
    public float targetStrength;
    public float[] screenTransform;
    public float[] backdropFrame;
    public float backdropDensity;
    public BackdropPhotometry pendingBackdrop;
    public BackdropPhotometry backdrop;
    public boolean backdropDirty;
    public Bitmap pendingSnapshot;

    /** GL objects; the plain fill creates none, so they stay 0 unless a caller sets them. */
    public int programHandle;
    public int bufferHandle;
    public int textureHandle;

    public int surfaceWidth;
    public int surfaceHeight;
    /** Run once after the first frame that follows start(). */
    public Runnable firstFrameListener;

    public LiquidGlassRenderer(RectF islandRect, RectF returnRect, RectF frameRect, AmplitudeMeter amplitudeMeter,
                               DisplayState style, NotchSettings renderAsset) {
        this.islandRect = islandRect;
        this.returnRect = returnRect;
        this.frameRect = frameRect;
        this.amplitudeMeter = amplitudeMeter;
        this.style = style;
        this.renderAsset = renderAsset;
    }

    public static float clamp(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    /** Cubic ease-out. */
    public static float ease(float t) {
        float inv = 1.0f - clamp(t);
        return 1.0f - inv * inv * inv;
    }

    public final synchronized void applyStyle(DisplayState style) {
        this.style = style;
    }

    /** Starts the expand from zero; the listener runs after the first frame is drawn. */
    public final synchronized void start(Runnable listener) {
        long now = SystemClock.uptimeMillis();
        this.firstFrameListener = listener;
        this.expandStartMillis = now;
        this.lastFrameMillis = now;
        this.collapseStartMillis = 0L;
        this.collapsing = false;
        this.reversing = false;
        this.resumed = false;
        this.finished = false;
        this.running = true;
        this.active = true;
    }

    public final synchronized boolean isFinished() {
        return this.finished;
    }

    public final synchronized void finish() {
        this.finished = true;
        this.running = false;
        this.collapsing = false;
        this.reversing = false;
        this.active = false;
    }

    public final synchronized void resetAnimation() {
        this.active = false;
        this.running = false;
        this.collapsing = false;
        this.reversing = false;
        this.resumed = false;
        this.currentProgress = 0.0f;
        this.currentBroad = 0.0f;
        this.currentTransverse = 0.0f;
        this.collapseFromProgress = 0.0f;
        this.collapseFromBroad = 0.0f;
        this.collapseFromTransverse = 0.0f;
        this.reverseProgress = 0.0f;
        this.reverseBroad = 0.0f;
        this.reverseTransverse = 0.0f;
        this.expandStartMillis = 0L;
        this.collapseStartMillis = 0L;
        this.reverseStartMillis = 0L;
        this.reverseDurationMillis = 0L;
        this.firstFrameListener = null;
    }

    /** Drops a backdrop handed over earlier that no frame has taken yet. */
    public final synchronized void prepareBackdrop() {
        BackdropPhotometry old = this.pendingBackdrop;
        this.pendingBackdrop = null;
        this.backdropDirty = false;
        if (old != null) {
            old.recycle();
        }
    }

    /** Releases what the renderer holds; after this it takes no more backdrops. */
    public final synchronized void releaseGl() {
        if (this.programHandle != 0) {
            GLES20.glDeleteProgram(this.programHandle);
        }
        if (this.bufferHandle != 0) {
            GLES20.glDeleteBuffers(1, new int[]{this.bufferHandle}, 0);
        }
        if (this.textureHandle != 0) {
            GLES20.glDeleteTextures(1, new int[]{this.textureHandle}, 0);
        }
        this.programHandle = 0;
        this.bufferHandle = 0;
        this.textureHandle = 0;
        prepareBackdrop();
        if (this.backdrop != null) {
            this.backdrop.recycle();
        }
        this.backdrop = null;
        this.destroyed = true;
        this.active = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        synchronized (this) {
            this.destroyed = false;
        }
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        RectF bounds;
        int color;
        float progress;
        Runnable listener;
        synchronized (this) {
            step(SystemClock.uptimeMillis());
            if (this.backdropDirty) {
                if (this.backdrop != null && this.backdrop != this.pendingBackdrop) {
                    this.backdrop.recycle();
                }
                this.backdrop = this.pendingBackdrop;
                this.pendingBackdrop = null;
                this.backdropDirty = false;
            }
            bounds = this.targetBounds != null ? new RectF(this.targetBounds) : null;
            int[] palette = this.style != null ? this.style.palette : null;
            color = palette != null && palette.length > 0 ? palette[0] : Color.BLACK;
            progress = this.currentProgress;
            listener = this.firstFrameListener;
            this.firstFrameListener = null;
        }
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (bounds != null && progress > 0.0f && bounds.width() > 0.0f && bounds.height() > 0.0f) {
            // GL's origin is the bottom-left corner.
            int left = Math.round(bounds.left);
            int bottom = Math.round(this.surfaceHeight - bounds.bottom);
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            GLES20.glScissor(left, bottom, Math.round(bounds.width()), Math.round(bounds.height()));
            float alpha = Color.alpha(color) / 255.0f * clamp(progress);
            GLES20.glClearColor(Color.red(color) / 255.0f * alpha, Color.green(color) / 255.0f * alpha,
                    Color.blue(color) / 255.0f * alpha, alpha);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        }
        if (listener != null) {
            listener.run();
        }
    }

    /** Advances the expand, reverse or collapse to the given time. */
    public final void step(long now) {
        this.lastFrameMillis = now;
        if (this.collapsing) {
            float t = clamp((now - this.collapseStartMillis) / (float) COLLAPSE_MILLIS);
            this.currentProgress = clamp((1.0f - ease(t)) * this.collapseFromProgress);
            this.currentBroad = clamp((1.0f - ease(clamp(t / 0.72f))) * this.collapseFromBroad);
            this.currentTransverse = clamp((1.0f - ease(clamp((t - 0.22f) / 0.78f))) * this.collapseFromTransverse);
            if (t >= 1.0f) {
                this.collapsing = false;
                this.running = false;
                this.active = false;
            }
        } else if (this.reversing) {
            float t = clamp((now - this.reverseStartMillis) / (float) Math.max(1L, this.reverseDurationMillis));
            float e = ease(t);
            this.currentProgress = this.reverseProgress + (1.0f - this.reverseProgress) * e;
            this.currentBroad = this.reverseBroad + (1.0f - this.reverseBroad) * e;
            this.currentTransverse = this.reverseTransverse + (1.0f - this.reverseTransverse) * e;
            if (t >= 1.0f) {
                this.reversing = false;
            }
        } else if (this.running) {
            float t = clamp((now - this.expandStartMillis) / (float) EXPAND_MILLIS);
            this.currentProgress = ease(t);
            this.currentBroad = ease(clamp(t / 0.72f));
            this.currentTransverse = ease(clamp((t - 0.22f) / 0.78f));
        }
    }
}
