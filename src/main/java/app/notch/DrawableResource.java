package app.notch;

import android.graphics.drawable.Drawable;

/**
 * A decoded drawable the load does not own; each get() gives a new drawable from its constant
 * state.
 */
public final class DrawableResource extends com.bumptech.glide.load.resource.drawable.DrawableResource<Drawable> {
    public final int kind;

    public DrawableResource(Drawable drawable, int kind) {
        super(drawable);
        this.kind = kind;
    }

    @Override
    public Class<Drawable> getResourceClass() {
        return (Class<Drawable>) drawable.getClass();
    }

    /** At least 1; otherwise 4 bytes per pixel of the intrinsic size. */
    @Override
    public int getSize() {
        return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
    }

    @Override
    public void recycle() {
        // Not owned by the load: nothing to free.
    }
}
