package app.notch;

import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Util;

/**
 * A decoded animated image held for the image loader. Its size counts two ARGB frames of the
 * image's intrinsic size; recycling stops the animation and drops its callbacks.
 */
public final class AnimatedImageResult implements Resource<Drawable> {
    private static final int ESTIMATED_FRAMES = 2;
    public final AnimatedImageDrawable drawable;
    public final int kind;

    public AnimatedImageResult(AnimatedImageDrawable drawable, int kind) {
        this.drawable = drawable;
        this.kind = kind;
    }

    @Override
    public Class<Drawable> getResourceClass() {
        return Drawable.class;
    }

    @Override
    public AnimatedImageDrawable get() {
        return drawable;
    }

    @Override
    public int getSize() {
        return drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * Util.getBytesPerPixel(android.graphics.Bitmap.Config.ARGB_8888) * ESTIMATED_FRAMES;
    }

    @Override
    public void recycle() {
        drawable.stop();
        drawable.clearAnimationCallbacks();
    }
}
