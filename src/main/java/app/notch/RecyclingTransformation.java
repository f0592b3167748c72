package app.notch;

import android.content.Context;
import android.graphics.Bitmap;

import java.security.MessageDigest;
import com.bumptech.glide.load.engine.Resource;

/**
 * Applies the delegate to the current frame bitmap of a FrameDrawable and stores the result back
 * into its frame loader.
 */
public final class RecyclingTransformation implements ResourceTransformation {
    public final ResourceTransformation delegate;

    public RecyclingTransformation(ResourceTransformation delegate) {
        Preconditions.checkNotNull(delegate, "Argument must not be null");
        this.delegate = delegate;
    }

    @Override
    public final void updateDigest(MessageDigest messageDigest) {
        this.delegate.updateDigest(messageDigest);
    }

    @Override
    public final Resource transform(Context context, Resource loadResult, int outWidth, int outHeight) {
        // The result must hold a FrameDrawable, otherwise the cast throws ClassCastException.
        FrameDrawable drawable = (FrameDrawable) loadResult.get();
        BitmapStore bitmapStore = com.bumptech.glide.a.a(context).d;
        PooledBitmapResource bitmapResource = new PooledBitmapResource(((FrameLoader) drawable.state.frameLoader).bitmap, bitmapStore);
        ResourceTransformation transformation = this.delegate;
        Resource transformed = transformation.transform(context, bitmapResource, outWidth, outHeight);
        // If the delegate produced a different resource, the wrapper over the original frame is
        // recycled. If it returned the same one, the wrapper is kept because it is still in use.
        if (!bitmapResource.equals(transformed)) {
            bitmapResource.recycle();
        }
        Bitmap bitmap = (Bitmap) transformed.get();
        ((FrameLoader) drawable.state.frameLoader).setFrame(transformation, bitmap);
        // The original result is returned, since the transformed frame now lives in the frame
        // loader.
        return loadResult;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof RecyclingTransformation) {
            return this.delegate.equals(((RecyclingTransformation) obj).delegate);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.delegate.hashCode();
    }
}
