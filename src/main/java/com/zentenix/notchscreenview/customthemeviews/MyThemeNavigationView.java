package com.zentenix.notchscreenview.customthemeviews;

import android.content.Context;
import android.util.AttributeSet;

import app.notch.SiriSettings;
import com.google.android.material.navigation.NavigationView;

/**
 * The themed background is set only in the constructor; a later configuration change does not
 * reapply it.
 */
public class MyThemeNavigationView extends NavigationView {

    public MyThemeNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SiriSettings.applyThemeBackground(this, attrs);
    }
}
