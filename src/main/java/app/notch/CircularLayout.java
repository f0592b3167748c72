/*
 * A ConstraintLayout with a white, fully rounded MaterialShapeDrawable background fills itself
 * from the radial view group layout and reads a corner radius from styled attributes. Each child
 * that is added or removed reposts one shared update runnable on the view's handler, so a burst of
 * changes leads to a single pending update. Subclasses supply initViews, which runs once inflation
 * finishes.
 */
package app.notch;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.shape.MaterialShapeDrawable;

import java.util.WeakHashMap;

public abstract class CircularLayout extends ConstraintLayout {

    /**
     * Kept as a field so setBackgroundColor changes only its fill, preserving the rounded shape
     * instead of replacing the background.
     */
    public final MaterialShapeDrawable background;
    public int cornerRadius;
    public final DispatchRunnable updateRunnable;

    public CircularLayout(Context context, AttributeSet attrs) {
        super(context, attrs, com.telrevia.cook.R.attr.materialClockStyle);

        LayoutInflater.from(context).inflate(com.telrevia.cook.R.layout.material_radial_view_group, this);

        background = new MaterialShapeDrawable();
        // All four corners get the same relative size of 0.5.
        background.setShapeAppearanceModel(background.getShapeAppearanceModel().toBuilder()
                .setAllCornerSizes(new com.google.android.material.shape.RelativeCornerSize(0.5f)).build());
        background.setFillColor(ColorStateList.valueOf(Color.WHITE));

        WeakHashMap tagCache = ViewTagCache.tags;
        setBackground(background);

        TypedArray styled = context.obtainStyledAttributes(
                attrs, com.telrevia.cook.R.styleable.RadialViewGroup, com.telrevia.cook.R.attr.materialClockStyle, 0);
        // Reads index 0 of the styleable, giving 0 pixels when the attribute is absent.
        cornerRadius = styled.getDimensionPixelSize(0, 0);
        // One instance is reused so removeCallbacks can find and drop an earlier posting of it.
        updateRunnable = new DispatchRunnable(this, 3);
        // Recycled only after every value has been read from it.
        styled.recycle();
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // Children without an id get a generated one, because ConstraintLayout constraints refer
        // to views by id.
        if (child.getId() == View.NO_ID) {
            WeakHashMap tagCache = ViewTagCache.tags;
            child.setId(View.generateViewId());
        }

        // getHandler returns null while the view is detached from a window, and then no update is
        // posted.
        Handler handler = getHandler();
        if (handler != null) {
            // Removing before posting keeps at most one update queued, so adding several children
            // in a row triggers it only once.
            handler.removeCallbacks(updateRunnable);
            handler.post(updateRunnable);
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public final void onViewRemoved(View child) {
        super.onViewRemoved(child);
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(updateRunnable);
            handler.post(updateRunnable);
        }
    }

    @Override
    public final void setBackgroundColor(int color) {
        background.setFillColor(ColorStateList.valueOf(color));
    }

    public abstract void initViews();
}
