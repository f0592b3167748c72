/*
 * Runs a GIF animation loop through Glide. scheduleNextFrame advances the FrameSource's frame
 * index and starts a bitmap load into a FrameRequest tied to a main-looper handler. onFrameReady
 * then shows the finished frame: it swaps currentFrame, invalidates each registered GifDrawable,
 * sends the previous frame to the handler as message 2 and schedules the next load. The started,
 * loading and paused flags gate the loop, and pendingFrame keeps a frame that arrived while not
 * started.
 */
package app.notch;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public final class GifFrameLoader {
    public final ArrayList callbacks;
    public Bitmap bitmap;
    public final BitmapPool bitmapPool;
    public boolean started;
    public int byteCount;
    public FrameRequest currentFrame;
    public int height;
    public final FrameSource frameSource;
    public final Handler handler;
    public boolean loading;
    public FrameRequest nextFrame;
    public FrameRequest pendingFrame;
    public boolean paused;
    public final RequestManager requestManager;
    public RequestBuilder requestBuilder;
    public int width;

    public GifFrameLoader(Glide glide, FrameSource frameSource, int targetWidth, int targetHeight, Bitmap bitmap) {
        IdentityTransform transform = IdentityTransform.INSTANCE;
        BitmapPool bitmapPool = glide.bitmapPool;
        ContextWrapper glideContext = glide.glideContext;
        RequestManager requestManager = Glide.with(glideContext.getBaseContext());
        RequestManager bitmapManager = Glide.with(glideContext.getBaseContext());
        RequestBuilder bitmapBuilder = new RequestBuilder(bitmapManager.glide, bitmapManager, Bitmap.class, bitmapManager.context).apply(RequestManager.BITMAP_TYPE);
        CacheStrategy cacheStrategy = CacheStrategy.AUTOMATIC;
        // Frame requests use automatic disk caching, no animation and no transformation, and are
        // sized to the target width and height.
        RequestBuilder sizedBuilder = bitmapBuilder.apply(((RequestOptions) ((RequestOptions) ((RequestOptions) new RequestOptions().diskCacheStrategy(cacheStrategy)).dontAnimate()).dontTransform()).override(targetWidth, targetHeight));
        this.callbacks = new ArrayList();
        this.requestManager = requestManager;
        Handler handler2 = new Handler(Looper.getMainLooper(), new FrameCallback(this, 0));
        this.bitmapPool = bitmapPool;
        this.handler = handler2;
        this.requestBuilder = sizedBuilder;
        this.frameSource = frameSource;
        // This is called last, so the identity transform is applied on top of a builder that
        // already carries the sizing options; it also records the first bitmap and its size.
        setFrameTransformation(transform, bitmap);
    }

    public final void scheduleNextFrame() {
        // At most one load is in flight at a time. A frame held from before start is delivered
        // instead of starting a new load.
        if (this.started && !this.loading) {
            FrameRequest frameRequest = this.pendingFrame;
            if (frameRequest != null) {
                this.pendingFrame = null;
                onFrameReady(frameRequest);
                return;
            }
            this.loading = true;
            FrameSource source = this.frameSource;
            HeaderBlockState header = source.frameHeader;
            int frameCount = header.pending;
            int index;
            int delay;
            // The delay comes from the current frame's header entry, and is 0 when there are no
            // frames or the index is negative. For index 2 with an entry delay of 100, the next
            // frame is due 100 ms after now.
            if (frameCount > 0 && (index = source.frameIndex) >= 0) {
                delay = index < 0 || index >= frameCount ? -1 : ((FrameEntry) header.entries.get(index)).delay;
            } else {
                delay = 0;
            }
            long uptimeMillis = SystemClock.uptimeMillis() + delay;
            // The index wraps with modulo: with 5 frames, index 4 becomes 0.
            source.frameIndex = (source.frameIndex + 1) % source.frameHeader.pending;
            this.nextFrame = new FrameRequest(this.handler, source.frameIndex, uptimeMillis);
            RequestBuilder requestBuilder = this.requestBuilder;
            // Each request gets a signature built from a new Math.random() value; Glide includes
            // the signature in its cache key.
            RequestBuilder load = requestBuilder.apply((RequestOptions) new RequestOptions().signature(new RandomSignature(Math.random()))).load(source);
            load.into(this.nextFrame, load);
        }
    }

    public final void onFrameReady(FrameRequest frameRequest) {
        this.loading = false;
        // A frame that arrives while paused is handed straight back through message 2, the same
        // message used below for a replaced frame.
        if (this.paused) {
            this.handler.obtainMessage(2, frameRequest).sendToTarget();
            return;
        }
        if (!this.started) {
            this.pendingFrame = frameRequest;
            return;
        }
        if (frameRequest.bitmap != null) {
            Bitmap bitmap = this.bitmap;
            // The initial bitmap goes back to the pool once the first decoded frame replaces it.
            if (bitmap != null) {
                this.bitmapPool.put(bitmap);
                this.bitmap = null;
            }
            FrameRequest previousFrame = this.currentFrame;
            this.currentFrame = frameRequest;
            for (int size = this.callbacks.size() - 1; size >= 0; size--) {
                GifDrawable drawable = (GifDrawable) this.callbacks.get(size);
                Drawable.Callback callback = drawable.getCallback();
                // Climbs through nested drawable callbacks to the outermost one. A null there
                // means nothing hosts the drawable, so it is stopped.
                while (callback instanceof Drawable) {
                    callback = ((Drawable) callback).getCallback();
                }
                if (callback == null) {
                    drawable.stop();
                    drawable.invalidateSelf();
                } else {
                    drawable.invalidateSelf();
                    GifFrameLoader gifFrameLoader = (GifFrameLoader) drawable.state.owner;
                    FrameRequest current = gifFrameLoader.currentFrame;
                    // A loop counts as done when the frame shown is the last one, for example
                    // index 9 of 10 frames. A loopLimit of -1 never stops the drawable.
                    if ((current != null ? current.index : -1) == gifFrameLoader.frameSource.frameHeader.pending - 1) {
                        drawable.loopCounter++;
                    }
                    int loopLimit = drawable.loopLimit;
                    if (loopLimit != -1 && drawable.loopCounter >= loopLimit) {
                        drawable.stop();
                    }
                }
            }
            if (previousFrame != null) {
                this.handler.obtainMessage(2, previousFrame).sendToTarget();
            }
        }
        scheduleNextFrame();
    }

    public final void setFrameTransformation(FrameTransform transform, Bitmap bitmap) {
        CookLauncherUtils.requireNonNull(transform, "Argument must not be null");
        CookLauncherUtils.requireNonNull(bitmap, "Argument must not be null");
        this.bitmap = bitmap;
        this.requestBuilder = this.requestBuilder.apply(new RequestOptions().transform(transform, true));
        this.byteCount = SnapshotUtil.getBitmapByteSize(bitmap);
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }
}
