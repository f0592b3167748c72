/*
 * Keeps the binder's title text aligned with its icon on every layout change. It finds the first
 * visibly opaque row of the drawn icon and the top of the title's glyphs, then pads the state view
 * so the glyph tops line up with the icon's ink. Finally it sets the label container's top margin
 * so the container is centred about 71% down the state view.
 */
package app.notch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class ImageAlignListener implements View.OnLayoutChangeListener {
    public final WeatherUpdater binder;
    public final View anchor;
    public final View state;

    public ImageAlignListener(WeatherUpdater gateBinder, View anchor, View state) {
        this.binder = gateBinder;
        this.anchor = anchor;
        this.state = state;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int iconTopOffset = 0;
        WeatherUpdater gateBinder = this.binder;
        ImageView imageView = gateBinder.iconView;
        Drawable drawable = imageView.getDrawable();
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        // With no drawable or an unmeasured icon, the scan is skipped and the offset stays 0.
        if (drawable != null && width > 0 && height > 0) {
            // The drawable is rendered through the image matrix into an offscreen bitmap.
            // Transparent rows at the top of the image then count toward the offset instead of
            // being treated as content.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            try {
                Canvas canvas = new Canvas(bitmap);
                canvas.concat(imageView.getImageMatrix());
                Rect bounds = drawable.copyBounds();
                drawable.draw(canvas);
                drawable.setBounds(bounds);
                // first row holding a visibly opaque pixel, sampling every second column
                scan:
                for (int row = 0; row < height; row++) {
                    for (int column = 0; column < width; column += 2) {
                        // The unsigned shift isolates alpha as 0 to 255. A pixel of 0x80FFFFFF has
                        // alpha 128, which is above 40, so its row is taken.
                        if ((bitmap.getPixel(column, row) >>> 24) > 40) {
                            iconTopOffset = row;
                            break scan;
                        }
                    }
                }
            } finally {
                // Recycling in finally frees the bitmap even if drawing throws.
                bitmap.recycle();
            }
        }
        TextView textView = gateBinder.titleView;
        CharSequence text = textView.getText();
        Rect rect = new Rect();
        if (text != null && text.length() > 0) {
            textView.getPaint().getTextBounds(text.toString(), 0, text.length(), rect);
        }
        int glyphTop = 0;
        if (text != null && text.length() != 0) {
            // rect.top is negative above the baseline, so this gives the y of the highest glyph
            // ink inside the text view. Example: baseline 40 and rect.top -30 give 10; the result
            // is clamped at 0.
            glyphTop = Math.max(0, textView.getBaseline() + rect.top);
        }
        int anchorTop = this.anchor.getTop();
        // Example: icon top 8, anchor top 100, opaque row 6 and glyph top 10 give a target of 104.
        int targetTop = imageView.getTop() + anchorTop + iconTopOffset - glyphTop;
        View stateView = this.state;
        // Padding is clamped at 0 and applied only when it changes. setPadding requests layout,
        // which would fire this listener again.
        int topPadding = Math.max(0, targetTop - stateView.getTop());
        if (stateView.getPaddingTop() != topPadding) {
            stateView.setPadding(stateView.getPaddingLeft(), topPadding, stateView.getPaddingRight(), stateView.getPaddingBottom());
        }
        View labelContainer = (View) gateBinder.labelView.getParent();
        int stateHeight = stateView.getHeight();
        int containerHeight = labelContainer.getHeight();
        if (stateHeight > 0 && containerHeight > 0 && labelContainer.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) labelContainer.getLayoutParams();
            // Example: state height 200 and container height 40 give 142 - 20 = 122; minus a title
            // bottom of 50 that is 72. Negative results and unchanged margins are not applied.
            int topMargin = Math.round((stateHeight * 0.71f) - (containerHeight / 2.0f)) - textView.getBottom();
            if (topMargin >= 0 && marginLayoutParams.topMargin != topMargin) {
                marginLayoutParams.topMargin = topMargin;
                labelContainer.setLayoutParams(marginLayoutParams);
            }
        }
    }
}
