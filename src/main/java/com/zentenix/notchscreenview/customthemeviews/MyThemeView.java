/*
 * A plain View that passes itself and its XML attributes to SiriSettings.applyThemeBackground once
 * the base constructor has run.
 */
package com.zentenix.notchscreenview.customthemeviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.notch.SiriSettings;

public class MyThemeView extends View {

    public MyThemeView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        SiriSettings.applyThemeBackground(this, attrs);
    }
}
