/*
 * Text view whose text size and horizontal padding can follow its own height as fractions read
 * from styled attributes. onMeasure pins the height to the size the parent offers, rescales text
 * and padding when that height changes, and limits an unfixed width to the measured text width.
 * The setters reapply the same fractions immediately, using the current height.
 */
package com.zentenix.notchscreenview.dynamicViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View.MeasureSpec;

import app.notch.StyleAttrs;
import androidx.appcompat.widget.AppCompatTextView;

public class DynamicTextView extends AppCompatTextView {

    public boolean dynamicHeight = true;
    public Float xPercent;
    public Float spaceStartPercent;
    public Float spaceEndPercent;
    public Float textSizePercent;
    public Integer lastHeight;

    public DynamicTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray array = context.obtainStyledAttributes(attrs, StyleAttrs.sliderAttrs, 0, 0);
        try {
            // The field already starts true and the view has no height yet, so this call only
            // stores the value and applies nothing; the percentages are read afterwards.
            setDynamicHeight(array.getBoolean(0, true));
            float textPercent = array.getFloat(3, -1f);
            this.textSizePercent = (textPercent == -1f) ? null : textPercent;
            float startPercent = array.getFloat(2, -1f);
            this.spaceStartPercent = (startPercent == -1f) ? null : startPercent;
            float endPercent = array.getFloat(1, -1f);
            this.spaceEndPercent = (endPercent == -1f) ? null : endPercent;
        } finally {
            array.recycle();
        }
    }

    public boolean getDynamicHeight() {
        return this.dynamicHeight;
    }

    public Float getXPercent() {
        return this.xPercent;
    }

    public void setXPercent(Float percent) {
        this.xPercent = percent;
    }

    public void setDynamicHeight(boolean value) {
        // Turning the feature on after layout reapplies text size and padding at once, while
        // turning it off leaves the last sizes in place.
        if (this.dynamicHeight != value) {
            this.dynamicHeight = value;
            int h = this.getHeight();
            if (value && h != 0) {
                if (this.textSizePercent != null) {
                    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)h * this.textSizePercent);
                }

                this.applyPercentPadding(h);
            }
        }

    }

    public void setSpaceEndPercent(float percent) {
        this.spaceEndPercent = percent;
        if (this.dynamicHeight) {
            // This uses the current height; before the first layout that height is 0, which yields
            // 0 padding for any side that has a percentage.
            this.applyPercentPadding(this.getHeight());
        }

    }

    public void setSpaceStartPercent(float percent) {
        this.spaceStartPercent = percent;
        if (this.dynamicHeight) {
            this.applyPercentPadding(this.getHeight());
        }

    }

    public void setTextSizePercent(float percent) {
        this.textSizePercent = percent;
        if (this.dynamicHeight) {
            float h = (float)this.getHeight();
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * percent);
        }

    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int newWidthSpec = widthMeasureSpec;
        // Mode 0 is UNSPECIFIED, whose size carries no limit, so only EXACTLY or AT_MOST heights
        // are forced to EXACTLY.
        if (this.dynamicHeight && hMode != 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            // lastHeight stops text size and padding from being reset on every measure pass, since
            // both calls can request another layout; they change only when the offered height
            // does.
            if (this.lastHeight == null || this.lastHeight != h) {
                this.lastHeight = h;
                if (this.textSizePercent != null) {
                    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)h * this.textSizePercent);
                }

                this.applyPercentPadding(h);
            }
        }

        // When the width is not fixed, it is capped at the text width plus compound padding plus 2
        // px, and never past an AT_MOST limit of the parent. AT_MOST lets super choose narrower.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            CharSequence text = this.getText();
            String textContent = text != null ? text.toString() : "";
            float desiredWidth = this.getPaint().measureText(textContent) + (float)this.getCompoundPaddingStart() + (float)this.getCompoundPaddingEnd() + 2.0F;
            // For text measuring 100 px with 10 px of compound padding on each side, the desired
            // width is 122; an AT_MOST limit of 100 gives 100, and an UNSPECIFIED width gives 122.
            newWidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? Math.min((int)desiredWidth, MeasureSpec.getSize(widthMeasureSpec)) : (int)desiredWidth, MeasureSpec.AT_MOST);
        }

        super.onMeasure(newWidthSpec, heightMeasureSpec);
    }

    public final void applyPercentPadding(int parentHeight) {
        int start;
        if (this.spaceStartPercent == null) {
            start = this.getPaddingStart();
        } else {
            float startPercent = this.spaceStartPercent;
            start = (int)(startPercent * (float)parentHeight);
        }

        int end;
        if (this.spaceEndPercent == null) {
            end = this.getPaddingEnd();
        } else {
            float endPercent = this.spaceEndPercent;
            end = (int)(endPercent * (float)parentHeight);
        }

        // A side with no percentage keeps its current start or end padding, and the results go
        // into the left and right slots; with 0.2 on a 50 px height each side gets 10 px, and
        // setPadding is skipped when nothing changes.
        if (start != this.getPaddingLeft() || end != this.getPaddingRight()) {
            this.setPadding(start, this.getPaddingTop(), end, this.getPaddingBottom());
        }

    }
}
