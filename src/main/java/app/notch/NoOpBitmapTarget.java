/*
 * PlatformAdapter whose put discards each bitmap; the size only reaches the parent constructor.
 */
package app.notch;

import android.graphics.Bitmap;

public final class NoOpBitmapTarget extends PlatformAdapter {
    @Override
    public void put(Bitmap bitmap) {
        // Intentionally does nothing.
    }

    public NoOpBitmapTarget(int size) {
        super(size);
    }
}
