/*
 * Takes a one-time snapshot of an ImageView's drawable as a solid white silhouette bitmap the size
 * of the view. It draws with the view's padding and image matrix so the silhouette lines up with
 * the on-screen image, and it keeps that geometry alongside the bitmap.
 */
package app.notch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;

public final class ImageSnapshot {

    @NonNull
    public final Bitmap bitmap;

    @NonNull
    public final Drawable drawable;

    @NonNull
    public final Rect bounds = new Rect();

    @NonNull
    public final int[] tmpLocation = new int[2];

    /**
     * Flags 3 combine ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG.
     */
    @NonNull
    public final Paint paint = new Paint(3);

    @NonNull
    public final Matrix matrix = new Matrix();

    public int generation = Integer.MIN_VALUE;
    public final int width;
    public final int height;
    public final int paddingLeft;
    public final int paddingTop;

    public ImageSnapshot(@NonNull ImageView imageView) {
        Canvas canvas;
        this.drawable = imageView.getDrawable();
        this.width = imageView.getWidth();
        this.height = imageView.getHeight();
        this.paddingLeft = imageView.getPaddingLeft();
        this.paddingTop = imageView.getPaddingTop();
        this.matrix.set(imageView.getImageMatrix());
        this.bounds.set(this.drawable.getBounds());
        // The view must be laid out and hold a drawable: a zero width or height makes createBitmap
        // throw, and a null drawable fails at getBounds above.
        this.bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(this.bitmap);
        canvas2.translate(this.paddingLeft, this.paddingTop);
        canvas2.concat(this.matrix);
        // Renders the drawable as a solid white silhouette.
        Drawable.ConstantState constantState = this.drawable.getConstantState();
        if (constantState != null) {
            // A mutated copy built from the constant state takes the white filter without altering
            // the drawable the view still shows.
            Drawable drawableMutate = constantState.newDrawable(imageView.getResources()).mutate();
            drawableMutate.setBounds(this.bounds);
            drawableMutate.setState(new int[]{android.R.attr.state_enabled});
            drawableMutate.setAlpha(255);
            // -1 is opaque white; SRC_IN keeps the drawable's alpha and replaces its colors.
            drawableMutate.setColorFilter(-1, PorterDuff.Mode.SRC_IN);
            canvas = canvas2;
            drawableMutate.draw(canvas2);
        } else {
            Paint paint = new Paint();
            paint.setColorFilter(new PorterDuffColorFilter(-1, PorterDuff.Mode.SRC_IN));
            canvas = canvas2;
            // Without a constant state the original drawable is drawn into a filtered layer, so
            // the white tint is applied without changing the drawable itself.
            int saveCount = canvas2.saveLayer(null, paint);
            this.drawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
        this.bitmap.prepareToDraw();
    }
}
