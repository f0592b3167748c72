package app.notch;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Util;

import java.io.File;

/**
 * A decoded file or bitmap handed out as is. The load does not own it, so recycling frees nothing.
 */
public final class ImageResource implements Resource {
    public final Object data;
    public final int kind;

    public ImageResource(File file) {
        this(file, 0);
    }

    public ImageResource(Bitmap bitmap, int kind) {
        this((Object) bitmap, kind);
    }

    private ImageResource(Object data, int kind) {
        this.data = data;
        this.kind = kind;
    }

    @Override
    public Class getResourceClass() {
        return data.getClass();
    }

    @Override
    public Object get() {
        return data;
    }

    /** A bitmap counts its bytes; a file counts as 1. */
    @Override
    public int getSize() {
        return data instanceof Bitmap ? Util.getBitmapByteSize((Bitmap) data) : 1;
    }

    @Override
    public void recycle() {
        // Not owned by the load: the caller keeps the file or bitmap.
    }
}
