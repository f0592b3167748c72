/*
 * Lays out children in a LinearLayout that sizes itself to a fixed ratio and colors its background
 * for a light or dark theme. The ratio, width factor, light and dark background and tint
 * resources, and the sizing mode come from XML attributes. applyTheme picks the dark or light pair
 * from setThemeDark's override or, when there is none, from a stored theme mode, and it runs again
 * on attach, on configuration change and when the override changes. A preference change listener
 * is registered only while the layout is attached.
 */
package com.zentenix.notchscreenview.customviews;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.notch.PrefsChangeListener2;
import app.notch.StyleAttrs;

public final class FlexibleAspectRatioLayout extends LinearLayout {
    public static final int DEFAULT_MODE = 0;
    public int darkBackgroundResId;
    public Integer darkTintResId;
    public final PrefsChangeListener2 preferenceListener;
    public final SharedPreferences preferences;

    public float widthFactor;
    public boolean constrainByHeight;
    public Boolean themeDarkOverride;
    public float aspectRatio;
    public boolean listenerRegistered;
    public int lightBackgroundResId;

    public Integer lightTintResId;

    public FlexibleAspectRatioLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        this.aspectRatio = 1.0f;
        this.widthFactor = 1.0f;
        this.darkTintResId = 0;
        this.lightTintResId = 0;
        this.preferenceListener = new PrefsChangeListener2(this, 4);
        Context applicationContext = context.getApplicationContext();
        this.preferences = applicationContext.getSharedPreferences("my_languages_pref", 0);
        if (attributeSet != null) {
            // Attribute indexes: 0 is the ratio, 6 the width factor, 3 and 1 the light and dark
            // backgrounds, 4 and 2 the light and dark tints, and 5 the sizing mode; any missing
            // attribute keeps its default.
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, StyleAttrs.cardAttrs);
            try {
                this.aspectRatio = typedArray.getFloat(0, 1.0f);
                this.widthFactor = typedArray.getFloat(6, 1.0f);
                this.lightBackgroundResId = typedArray.getResourceId(3, 0);
                this.darkBackgroundResId = typedArray.getResourceId(1, 0);
                this.lightTintResId = Integer.valueOf(typedArray.getResourceId(4, 0));
                this.darkTintResId = Integer.valueOf(typedArray.getResourceId(2, 0));
                this.constrainByHeight = typedArray.getBoolean(5, false);
            } finally {
                // Recycling in finally returns the TypedArray even if one of the reads throws.
                typedArray.recycle();
            }
        }
        applyTheme();
    }

    public final void applyTheme() {
        boolean dark;
        Boolean override = this.themeDarkOverride;
        if (override != null) {
            dark = override.booleanValue();
        } else {
            // mode 2 is dark; mode 3 follows the system night mode
            int mode = this.preferences.getInt("key_current_theme_mode", 3);
            // (uiMode & 48) == 32 tests the night bits of the configuration, and a missing stored
            // value counts as mode 3.
            dark = mode == 2 || (mode == 3 && (getResources().getConfiguration().uiMode & 48) == 32);
        }
        int backgroundResId = dark ? this.darkBackgroundResId : this.lightBackgroundResId;
        if (backgroundResId != 0) {
            try {
                // getColor throws NotFoundException when the id is not a color, so the same id is
                // then loaded as a drawable instead.
                setBackgroundColor(getContext().getColor(backgroundResId));
            } catch (Resources.NotFoundException unused) {
                setBackground(getContext().getDrawable(backgroundResId));
            }
        }
        Integer tintResId = dark ? this.darkTintResId : this.lightTintResId;
        // An id of 0 leaves the current tint untouched, while a null id clears the tint list.
        if (tintResId != null && tintResId.intValue() == 0) {
            return;
        }
        setBackgroundTintList(tintResId == null ? null : getContext().getColorStateList(tintResId.intValue()));
    }

    @Override // android.view.View
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag keeps repeated attaches from registering the listener twice and lets detach
        // unregister only when it was registered.
        if (!this.listenerRegistered) {
            this.preferences.registerOnSharedPreferenceChangeListener(this.preferenceListener);
            this.listenerRegistered = true;
        }
        // The theme is applied again on attach so that changes made while the layout was detached
        // take effect.
        applyTheme();
    }

    @Override // android.view.View, android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        applyTheme();
    }

    @Override // android.view.View
    public void onDetachedFromWindow() {
        if (this.listenerRegistered) {
            this.preferences.unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
            this.listenerRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    @Override // android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        // In height mode, the height is the given height and the width is height x ratio capped at
        // the given width, so 400 wide, 300 high and ratio 1.5 gives 400x300. Otherwise width =
        // given width x factor and height = width x ratio, so 400 with factor 0.5 and ratio 0.75
        // gives 200x150.
        if (this.constrainByHeight) {
            height = View.MeasureSpec.getSize(heightMeasureSpec);
            width = Math.min(size, (int) (height * this.aspectRatio));
        } else {
            width = (int) (size * this.widthFactor);
            height = (int) (width * this.aspectRatio);
        }
        // Both sizes are forced to EXACTLY, and the incoming modes are never consulted.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    public void setAspectRation(float aspectRatio) {
        // Requests a new layout so that onMeasure applies the new ratio.
        this.aspectRatio = aspectRatio;
        invalidate();
        requestLayout();
    }

    public void setThemeDark(Boolean dark) {
        // Passing null drops the override, so the stored preference decides again.
        this.themeDarkOverride = dark;
        applyTheme();
    }

}
