/*
 * RatingBar built with the app's rating bar style, whose attributes are applied by a NotchBinding
 * helper. When that helper holds a tile bitmap, measuring widens the bar to one tile per star. The
 * height stays as the superclass measured it.
 */
package app.notch;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.widget.ThemeUtils;

import com.telrevia.cook.R;

public final class StarRatingBar extends RatingBar {
    public final NotchBinding bitmapHelper;

    public StarRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.ratingBarStyle);
        // The AppCompat theme check runs before the helper is created and attributes are read.
        ThemeUtils.checkAppCompatTheme(this, getContext());
        this.bitmapHelper = new NotchBinding(this);
        this.bitmapHelper.applyAttributes(attrs, R.attr.ratingBarStyle);
    }

    @Override // android.widget.RatingBar, android.widget.AbsSeekBar, android.widget.ProgressBar
    public final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The helper's secondary slot is treated as the tile bitmap. While it is null, the
        // superclass measurement stands.
        Bitmap tile = (Bitmap) this.bitmapHelper.secondary;
        if (tile != null) {
            // With a 24 px tile and 5 stars the wanted width is 120, which resolveSizeAndState
            // then limits by the width spec.
            setMeasuredDimension(View.resolveSizeAndState(tile.getWidth() * getNumStars(), widthMeasureSpec, 0), getMeasuredHeight());
        }
    }
}
