/*
 * Sizes an image view as a square and, when enabled, sets its start margin from its height. The
 * size ratio and the margin fraction both come from styled attributes at construction. onMeasure
 * fixes the square, and onSizeChanged then derives the margin from the resulting height.
 */
package com.zentenix.notchscreenview.dynamicViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import app.notch.StyleAttrs;
import androidx.appcompat.widget.AppCompatImageView;

public final class DynamicImageView extends AppCompatImageView {
    public boolean dynamicHeight;
    public Integer lastHeight;
    public float sizeRatio;
    public final Float marginStartPercent;

    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.sizeRatio = 1f;
        this.dynamicHeight = true;
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, StyleAttrs.progressAttrs, 0, 0);

        try {
            this.sizeRatio = array.getFloat(0, 1f);
            // -1 marks the attribute as absent, which leaves marginStartPercent null so that
            // onSizeChanged skips the margin.
            float percent = array.getFloat(1, -1f);
            this.marginStartPercent  = percent == -1f ? null : percent;
        } finally {
            array.recycle();
        }

    }
    public final boolean getDynamicHeight() {
        return this.dynamicHeight;
    }
    public final void setDynamicHeight(boolean dy) {
        this.dynamicHeight = dy;
    }

    public final Integer getLastHeight() {
        return this.lastHeight;
    }

    public final void setLastHeight(Integer h) {
        this.lastHeight = h;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both spec modes are ignored and super is not called: with 200 by 120 available and ratio
        // 0.5, the view measures 60 by 60.
        int available = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        int newSize = (int) (available * this.sizeRatio);
        this.setMeasuredDimension(newSize, newSize);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (dynamicHeight && marginStartPercent != null) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                int newMarginStart = (int) (marginStartPercent * h);
                // Layout params are reset only on a real change, because setLayoutParams requests
                // another layout that comes back here; 0.25 on a 60 px height gives 15 px.
                if (mlp.getMarginStart() != newMarginStart) {
                    mlp.setMarginStart(newMarginStart);
                    setLayoutParams(mlp);
                }
            }
        }
    }
}
