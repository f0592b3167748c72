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
    /** Whether the drawer last sat behind the status bar (screen y 0); its menu list then gets the top inset. */
    public boolean behindStatusBar = true;

    public MyThemeNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SiriSettings.applyThemeBackground(this, attrs);
    }
}
