/*
 * A FrameLayout that hands itself and its XML attributes to SiriSettings.applyThemeBackground
 * directly after the base constructor, using default style 0.
 */
package com.zentenix.notchscreenview.customthemeviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.notch.SiriSettings;

public class MyThemeFrameLayout extends FrameLayout {

    public MyThemeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        SiriSettings.applyThemeBackground(this, attrs);
    }
}
