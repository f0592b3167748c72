package com.zentenix.notchscreenview.customthemeviews;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that shows a string resource and shows it again after a configuration (language)
 * change. setResId(0) forgets the resource, so text set afterwards by code stays.
 */
public class MyLanguageTextView extends AppCompatTextView {
    private int resId;

    public MyLanguageTextView(Context context) {
        super(context);
    }

    public MyLanguageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResId(int resId) {
        this.resId = resId;
        if (resId != 0) {
            setText(resId);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (resId != 0) {
            setText(getContext().getString(resId));
        }
    }
}
