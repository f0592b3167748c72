package app.notch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Pads state so the first visible row of the icon lines up with the top of the title's glyphs. It
 * also places the label container relative to the title.
 */
public final class ImageAlignListener implements View.OnLayoutChangeListener {
    public final WeatherUpdater binder;
    public final View anchor;
    public final View state;

    public ImageAlignListener(WeatherUpdater gateBinder, View view, View view2) {
        this.binder = gateBinder;
        this.anchor = view;
        this.state = view2;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        int i9 = 0;
        WeatherUpdater gateBinder = this.binder;
        ImageView imageView = gateBinder.iconView;
        Drawable drawable = imageView.getDrawable();
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        if (drawable != null && width > 0 && height > 0) {
            // The drawable is drawn through the image matrix so bitmap rows match the ImageView's
            // own coordinates. Its bounds are restored afterwards.
            Bitmap bitmapCreateBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            try {
                Canvas canvas = new Canvas(bitmapCreateBitmap);
                canvas.concat(imageView.getImageMatrix());
                Rect rectCopyBounds = drawable.copyBounds();
                drawable.draw(canvas);
                drawable.setBounds(rectCopyBounds);
                // first row holding a visibly opaque pixel, sampling every second column
                scan:
                for (int row = 0; row < height; row++) {
                    for (int i10 = 0; i10 < width; i10 += 2) {
                        // An alpha above 40 out of 255 counts as visible. A fully transparent
                        // image leaves the offset at 0.
                        if ((bitmapCreateBitmap.getPixel(i10, row) >>> 24) > 40) {
                            i9 = row;
                            break scan;
                        }
                    }
                }
            } finally {
                // Recycled in finally so the bitmap is freed even if drawing throws.
                bitmapCreateBitmap.recycle();
            }
        }
        TextView textView = gateBinder.titleView;
        CharSequence text = textView.getText();
        Rect rect = new Rect();
        if (text != null && text.length() > 0) {
            textView.getPaint().getTextBounds(text.toString(), 0, text.length(), rect);
        }
        int iMax = 0;
        if (text != null && text.length() != 0) {
            // rect.top is negative above the baseline. For example, a baseline of 40 with a top of
            // -28 puts the glyph top at 12.
            iMax = Math.max(0, textView.getBaseline() + rect.top);
        }
        int top2 = this.anchor.getTop();
        int top3 = imageView.getTop() + top2 + i9 - iMax;
        View view2 = this.state;
        // Clamped to zero, and applied only on change to avoid triggering another layout pass.
        int iMax2 = Math.max(0, top3 - view2.getTop());
        if (view2.getPaddingTop() != iMax2) {
            view2.setPadding(view2.getPaddingLeft(), iMax2, view2.getPaddingRight(), view2.getPaddingBottom());
        }
        View view3 = (View) gateBinder.labelView.getParent();
        int height1 = view2.getHeight();
        int height2 = view3.getHeight();
        if (height1 > 0 && height2 > 0 && view3.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view3.getLayoutParams();
            // Centres the label container at 71% of state's height, measured below the title. For
            // example, 200*0.71 - 40/2 = 122, minus a title bottom of 100, gives 22. Negative
            // results are ignored.
            int iRound = Math.round((height1 * 0.71f) - (height2 / 2.0f)) - textView.getBottom();
            if (iRound >= 0 && marginLayoutParams.topMargin != iRound) {
                marginLayoutParams.topMargin = iRound;
                view3.setLayoutParams(marginLayoutParams);
            }
        }
    }
}
