/*
 * Lets a bitmap Transformation work on Drawable resources in Glide. It draws the drawable into a
 * bitmap taken from the pool and runs the wrapped transformation on it. The result is then
 * returned as a lazily created bitmap drawable. The disk cache key, equals and hashCode all
 * delegate to the wrapped transformation, so two instances that differ only in requireBitmap
 * compare equal.
 */
package app.notch;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.security.MessageDigest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;

public final class DrawableTransformation implements Transformation {
    public final Transformation wrapped;
    /**
     * When true, a drawable that cannot be converted to a bitmap raises IllegalArgumentException;
     * when false the original resource is returned unchanged.
     */
    public final boolean requireBitmap;

    public DrawableTransformation(Transformation bitmapTransformation, boolean isRequired) {
        wrapped = bitmapTransformation;
        requireBitmap = isRequired;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        wrapped.updateDiskCacheKey(messageDigest);
    }

    @Override
    public Resource transform(Context context, Resource resource,
                               int outWidth, int outHeight) {
        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
        Drawable drawable = (Drawable) resource.get();
        BitmapResource input = CompatHelper.drawableToBitmap(bitmapPool, drawable, outWidth, outHeight);
        if (input != null) {
            Resource transformed = wrapped.transform(context, input, outWidth, outHeight);
            // When the wrapped transformation changed nothing, the converted bitmap is recycled
            // and the original drawable resource is returned rather than wrapping a copy.
            if (!transformed.equals(input)) {
                return LazyBitmapDrawableResource.obtain(context.getResources(), transformed);
            } else {
                transformed.recycle();
                return resource;
            }
        } else {
            if (requireBitmap) {
                throw new IllegalArgumentException("Unable to convert " + drawable + " to a Bitmap");
            }
            return resource;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DrawableTransformation) {
            DrawableTransformation other = (DrawableTransformation) o;
            return wrapped.equals(other.wrapped);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return wrapped.hashCode();
    }
}
