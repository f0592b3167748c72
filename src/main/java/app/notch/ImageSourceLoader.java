/*
 * Glide ResourceDecoder that accepts every source of its kind and wraps it without decoding. Kind
 * 0 takes a File, kind 1 a Bitmap and any other kind a Drawable.
 */
package app.notch;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

/** Decoder that wraps a file, bitmap or drawable source as is, chosen by {@code kind}. */
public final class ImageSourceLoader implements ResourceDecoder {

    public final int kind;

    public ImageSourceLoader(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean handles(Object source, Options options) {
        switch (this.kind) {
            case 0: {
                File file = (File) source;
                // handles never returns false. The cast throws ClassCastException only when the
                // source does not match the kind.
                return true;
            }
            case 1: {
                Bitmap bitmap = (Bitmap) source;
                return true;
            }
            default: {
                Drawable drawable = (Drawable) source;
                return true;
            }
        }
    }

    @Override
    public final Resource decode(Object source, int width, int height, Options options) {
        switch (this.kind) {
            case 0: {
                File file = (File) source;
                // width, height and options are ignored, so no resizing takes place.
                return new ImageResource(file);
            }
            case 1: {
                Bitmap bitmap = (Bitmap) source;
                return new ImageResource(bitmap, 3);
            }
            default: {
                Drawable drawable = (Drawable) source;
                if (drawable != null) {
                    return new DrawableResource(drawable, 1);
                }
                // A null drawable gives no resource. A null File or Bitmap is still passed to
                // ImageResource.
                return null;
            }
        }
    }
}
