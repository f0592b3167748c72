/*
 * A ConstraintLayout that, right after the base constructor runs with default style 0, passes
 * itself and its XML attributes to SiriSettings.applyThemeBackground.
 */
package com.zentenix.notchscreenview.customthemeviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.notch.SiriSettings;

public class MyThemeConstraintLayout extends ConstraintLayout {

    public MyThemeConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        SiriSettings.applyThemeBackground(this, attrs);
    }
}
