package com.zentenix.notchscreenview.customthemeviews;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import app.notch.PrefsChangeListener2;
import app.notch.SiriSettings;
import app.notch.StyleAttrs;

/**
 * Card whose background follows the stored light or dark theme. The two backgrounds come from the
 * same card attributes FlexibleAspectRatioLayout reads; without either the card keeps its own
 * background and ignores theme changes.
 */
public class HMShadowCardView extends CardView {
    public final boolean followsTheme;
    public final int lightBackgroundResId;
    public final int darkBackgroundResId;
    public final SharedPreferences preferences;
    public final PrefsChangeListener2 preferenceListener = new PrefsChangeListener2(this, 5);
    public boolean listenerRegistered;

    public HMShadowCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.preferences = context.getApplicationContext().getSharedPreferences("my_languages_pref", 0);
        int light = 0;
        int dark = 0;
        if (attrs != null) {
            TypedArray styled = context.obtainStyledAttributes(attrs, StyleAttrs.cardAttrs);
            try {
                light = styled.getResourceId(3, 0);
                dark = styled.getResourceId(1, 0);
            } finally {
                styled.recycle();
            }
        }
        this.lightBackgroundResId = light;
        this.darkBackgroundResId = dark;
        this.followsTheme = light != 0 || dark != 0;
        applyTheme();
    }

    public final void applyTheme() {
        int backgroundResId = SiriSettings.isDarkMode(getContext()) ? darkBackgroundResId : lightBackgroundResId;
        // An id of 0 leaves the current background; a color is used as the card color, anything
        // else as a drawable.
        if (backgroundResId == 0) {
            return;
        }
        try {
            setCardBackgroundColor(getContext().getColorStateList(backgroundResId));
        } catch (Resources.NotFoundException notAColor) {
            setBackground(getContext().getDrawable(backgroundResId));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (followsTheme && !listenerRegistered) {
            preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
            listenerRegistered = true;
        }
        if (followsTheme) {
            applyTheme();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (listenerRegistered) {
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
            listenerRegistered = false;
        }
        super.onDetachedFromWindow();
    }
}
