package com.zentenix.notchscreenview.customthemeviews;

import android.content.Context;
import android.util.AttributeSet;

import app.notch.SiriSettings;
import app.notch.BaseNavigationView;

/**
 * The themed background is set only in the constructor; a later configuration change does not
 * reapply it.
 */
public class MyThemeNavigationView extends BaseNavigationView {

    public MyThemeNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SiriSettings.applyThemeBackground(this, attrs);
    }
}
