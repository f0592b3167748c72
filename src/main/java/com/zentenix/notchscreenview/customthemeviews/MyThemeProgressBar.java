/*
 * Tints the indeterminate spinner with one of two colours read from the XML attributes
 * lightIndeterminateTint and darkIndeterminateTint, choosing by SiriSettings.isDarkMode. The
 * choice is made in the constructor and made again on attach and on each configuration change.
 */
package com.zentenix.notchscreenview.customthemeviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import app.notch.SiriSettings;

/**
 * Theme-aware indeterminate tint:
 * - Applies a different tint color in dark mode.
 */
public class MyThemeProgressBar extends ProgressBar {

    public final int lightIndeterminateTint;
    public final int darkIndeterminateTint;

    public MyThemeProgressBar(Context context, AttributeSet attrs) {
        // Passing progressBarStyle as the default style keeps the stock spinner look that the tint
        // is applied to.
        super(context, attrs, android.R.attr.progressBarStyle);

        lightIndeterminateTint = resolveIndeterminateTint("lightIndeterminateTint", context, attrs);
        darkIndeterminateTint = resolveIndeterminateTint("darkIndeterminateTint", context, attrs);

        applyIndeterminateTint();
    }

    public static int resolveIndeterminateTint(String attrName, Context context, AttributeSet attrs) {
        int id = context.getResources().getIdentifier(attrName, "attr", context.getPackageName());
        // 0 doubles as "not set": it is returned for an undeclared attribute, missing XML
        // attributes or an unset value, and applyIndeterminateTint then leaves the tint alone.
        if (id == 0 || attrs == null) return 0;

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    public final void applyIndeterminateTint() {
        boolean dark = SiriSettings.isDarkMode(getContext());
        int tint = dark ? darkIndeterminateTint : lightIndeterminateTint;

        if (tint != 0) {
            setIndeterminateTintList(ColorStateList.valueOf(tint));
        }
    }

    @Override
    public final void onAttachedToWindow() {
        // Dark mode may have changed since construction.
        super.onAttachedToWindow();
        applyIndeterminateTint();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyIndeterminateTint();
    }
}
