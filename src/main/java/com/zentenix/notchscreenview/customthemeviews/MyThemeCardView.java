package com.zentenix.notchscreenview.customthemeviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import app.notch.SiriSettings;

/**
 * The background is set once at construction and is not reapplied on configuration change.
 */
public class MyThemeCardView extends CardView {

    public MyThemeCardView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        SiriSettings.applyThemeBackground(this, attrs);
    }
}
