/*
 * Adapts one of two async results into a controller call, chosen by the constructor used. The
 * first constructor sets kind 0 and takes an artwork controller and a task holder; the accepted
 * value is then treated as a Bitmap. The second sets kind 1 and takes a music controller; the
 * accepted value is then treated as a Drawable. The untyped fields hold the matching objects and
 * are cast back in accept.
 */
package app.notch;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.function.Consumer;

public final class ResultConsumer4 implements Consumer {
    public final int kind;
    public final Bitmap bitmap;
    public final boolean flag;
    public final AutoCloseable field$source;
    public final Cancelable field$target;
    public final Object field$type;

    public ResultConsumer4(ArtworkMotionController source, AsyncTaskHolder target, Boolean type, boolean flag, Bitmap bitmap) {
        this.kind = 0;
        this.field$source = source;
        this.field$target = target;
        this.field$type = type;
        this.flag = flag;
        this.bitmap = bitmap;
    }

    public ResultConsumer4(MusicIslandController source, BindingHost target, Bitmap bitmap, boolean flag, Runnable type) {
        this.kind = 1;
        this.field$source = source;
        this.field$target = target;
        this.bitmap = bitmap;
        this.flag = flag;
        this.field$type = type;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object drawable) {
        switch (this.kind) {
            case 0:
                this.acceptBitmap(drawable);
                return;
            default:
                ((MusicIslandController) this.field$source).publishWithArt((BindingHost) this.field$target, this.bitmap, (Drawable) drawable, this.flag, (Runnable) this.field$type);
                return;
        }
    }

    private final void acceptBitmap(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        ArtworkMotionController artworkMotionController = (ArtworkMotionController) this.field$source;
        artworkMotionController.getClass();
        Boolean type = (Boolean) this.field$type;
        // Example: type true and flag false gives false; type false gives true whatever the flag.
        boolean booleanValue = !type || this.flag;
        AsyncTaskHolder asyncTaskHolder = (AsyncTaskHolder) this.field$target;
        artworkMotionController.applyArtworkBitmap(asyncTaskHolder, bitmap, booleanValue);
        asyncTaskHolder.submit(new BluetoothResultHandler(this.bitmap, 3), new ConsumerCallback(artworkMotionController, asyncTaskHolder, type.booleanValue()));
    }
}
