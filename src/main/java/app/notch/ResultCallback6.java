/*
 * Packs four continuations into one Consumer, and the constructor used picks the kind. Kinds 0 and
 * 1 form a two-step artwork-loading chain for ArtworkMotionController over an AsyncTaskHolder.
 * Kind 2 forwards a boolean to NativeScene.presentHotspot, and kind 3 calls
 * MusicIslandController.publishWithArt. The generic fields hold different types in each kind, and
 * accept() casts them back, so each constructor's field placement must match its case.
 */
package app.notch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.function.Consumer;

public final class ResultCallback6 implements Consumer {
    public final int kind;
    public final AutoCloseable resource;
    public final Cancelable task;
    public final boolean flag;
    public final Object value;
    public final Object context;
    public final Object bitmap;

    /**
     * Kind 2 passes the boolean step result on to NativeScene.presentHotspot along with the
     * stored arguments.
     */
    public ResultCallback6(CallbackDispatcher context, CallbackDispatcher bitmap, ValidityCheck value, ActionState task, NativeScene resource, boolean flag) {
        kind = 2;
        this.resource = resource;
        this.task = task;
        this.flag = flag;
        this.value = value;
        this.context = context;
        this.bitmap = bitmap;
    }

    /**
     * Kind 1, when built by kind 0: value holds the Boolean that kind 0 received, and bitmap is
     * artwork that may be null.
     */
    public ResultCallback6(ArtworkMotionController controller, Bitmap bitmap, AsyncTaskHolder asyncTaskHolder, Context context, Boolean bool, boolean z) {
        kind = 1;
        this.resource = controller;
        this.bitmap = bitmap;
        this.task = asyncTaskHolder;
        this.context = context;
        this.value = bool;
        this.flag = z;
    }

    /**
     * Kind 0: value is passed to loadArtworkImages only when the result is false.
     */
    public ResultCallback6(ArtworkMotionController controller, AsyncTaskHolder asyncTaskHolder, Object obj, Context context, Bitmap bitmap, boolean z) {
        kind = 0;
        this.resource = controller;
        this.task = asyncTaskHolder;
        this.value = obj;
        this.context = context;
        this.bitmap = bitmap;
        this.flag = z;
    }

    /**
     * Kind 3 keeps the Runnable in context and the Drawable in value.
     */
    public ResultCallback6(MusicIslandController controller, BindingHost bindingHost, Bitmap bitmap, Drawable drawable, boolean z, Runnable runnable) {
        kind = 3;
        this.resource = controller;
        this.task = bindingHost;
        this.bitmap = bitmap;
        this.value = drawable;
        this.flag = z;
        this.context = runnable;
    }

    @Override
    public final void accept(Object value) {
        // In kinds 0 to 2, value must be a non-null Boolean, because unboxing null throws
        // NullPointerException.
        switch (kind) {
            case 0: {
                Boolean loaded = (Boolean) value;
                ArtworkMotionController controller = (ArtworkMotionController) this.resource;
                AsyncTaskHolder holder = (AsyncTaskHolder) this.task;
                // A false result first loads artwork images from the stored value. Either way, a
                // kind-2 BluetoothResultHandler is submitted, and its result goes to a new kind 1
                // callback that carries this result.
                if (!loaded) {
                    controller.loadArtworkImages(holder, this.value);
                }
                Context ctx = (Context) this.context;
                holder.submit(new BluetoothResultHandler(ctx, 2), new ResultCallback6(controller, (Bitmap) this.bitmap, holder, ctx, loaded, this.flag));
                return;
            }
            case 1: {
                Boolean loaded = (Boolean) value;
                ArtworkMotionController controller = (ArtworkMotionController) this.resource;
                AsyncTaskHolder holder = (AsyncTaskHolder) this.task;
                Bitmap artwork = (Bitmap) this.bitmap;
                Boolean storedValue = (Boolean) this.value;
                // Only a true result with a non-null bitmap goes on to BitmapWork. Otherwise the
                // artwork is cleared with a null bitmap and a kind-3 BluetoothResultHandler runs,
                // passing storedValue unboxed; it is non-null when kind 0 built this callback.
                if (loaded && artwork != null) {
                    holder.submit(new BitmapWork((Context) this.context, 2, artwork), new ResultConsumer4(controller, holder, storedValue, this.flag, artwork));
                } else {
                    controller.applyArtworkBitmap(holder, null, false);
                    holder.submit(new BluetoothResultHandler(artwork, 3), new ConsumerCallback(controller, holder, storedValue.booleanValue()));
                }
                return;
            }
            case 2: {
                boolean result = (Boolean) value;
                ((NativeScene) this.resource).presentHotspot((ActionState) this.task, this.flag, result, (ValidityCheck) this.value, (CallbackDispatcher) this.context, (CallbackDispatcher) this.bitmap);
                return;
            }
            // Any kind other than 0 to 2 is treated as kind 3.
            default:
                ((MusicIslandController) this.resource).publishWithArt((BindingHost) this.task, (Bitmap) this.bitmap, (Drawable) this.value, this.flag, (Runnable) this.context);
                return;
        }
    }
}
