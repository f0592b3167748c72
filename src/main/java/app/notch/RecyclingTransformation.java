/*
 * Wraps a bitmap transformation so it can run on GIF resources. transform wraps the drawable's
 * first frame in a pool-backed BitmapResource, runs the delegate on it, and stores both the
 * delegate and the resulting bitmap on the drawable. The disk-cache key, equality and hash all
 * come from the delegate alone, so wrappers around equal delegates are interchangeable.
 */
package app.notch;

import android.content.Context;
import android.graphics.Bitmap;

import java.security.MessageDigest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

/**
 * Applies the delegate to the first frame bitmap of a GifDrawable and stores the result back
 * into its frame loader.
 */
public final class RecyclingTransformation implements Transformation {
    public final Transformation delegate;

    public RecyclingTransformation(Transformation delegate) {
        Preconditions.checkNotNull(delegate, "Argument must not be null");
        this.delegate = delegate;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        this.delegate.updateDiskCacheKey(messageDigest);
    }

    @Override
    public final Resource transform(Context context, Resource loadResult, int outWidth, int outHeight) {
        // The result must hold a GifDrawable, otherwise the cast throws ClassCastException.
        GifDrawable drawable = (GifDrawable) loadResult.get();
        // The first frame is wrapped with Glide's shared bitmap pool, so recycling the wrapper
        // hands the bitmap back to that pool.
        BitmapPool bitmapStore = Glide.get(context).getBitmapPool();
        BitmapResource bitmapResource = new BitmapResource(drawable.getFirstFrame(), bitmapStore);
        Transformation transformation = this.delegate;
        Resource transformed = transformation.transform(context, bitmapResource, outWidth, outHeight);
        // The wrapper is recycled only when the delegate produced a new resource; if the delegate
        // returned its input, recycling would release the bitmap that is stored next.
        if (!bitmapResource.equals(transformed)) {
            bitmapResource.recycle();
        }
        Bitmap bitmap = (Bitmap) transformed.get();
        drawable.setFrameTransformation(transformation, bitmap);
        // The original resource is returned, because the drawable was updated in place with the
        // transformed frame.
        return loadResult;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof RecyclingTransformation) {
            return this.delegate.equals(((RecyclingTransformation) other).delegate);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.delegate.hashCode();
    }
}
