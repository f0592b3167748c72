/*
 * Reads four light and dark pairs from the view's XML attributes: a background drawable, a
 * background tint, a text colour and a hint colour. Each attribute is looked up by name in the
 * app's own package at runtime, so an undeclared name yields null rather than a build error. The
 * constructor stores all eight values in final fields and then calls applyTheme. applyTheme picks
 * the dark or light member of each pair from SiriSettings.isDarkMode and applies only the non-null
 * ones. The same pick runs again on attach and on each configuration change.
 */
package com.zentenix.notchscreenview.customthemeviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import app.notch.SiriSettings;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that automatically switches
 * - background
 * - tint
 * - text color
 * - hint color
 * based on DayNight mode.
 */
public class MyThemeEditText extends AppCompatEditText {

    public final Drawable lightBackground;
    public final Drawable darkBackground;

    public final ColorStateList lightBackgroundTint;
    public final ColorStateList darkBackgroundTint;

    public final ColorStateList lightTextColor;
    public final ColorStateList darkTextColor;

    public final ColorStateList lightHintColor;
    public final ColorStateList darkHintColor;

    public MyThemeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // ---- background ----
        int lightBgId = context.getResources().getIdentifier(
                "lightETBackground", "attr", context.getPackageName());
        // getIdentifier gives 0 when no such attr is declared; that, or a view built without XML
        // attributes, leaves the field null so applyTheme keeps the current background.
        lightBackground = (lightBgId != 0 && attrs != null)
                ? readDrawableAttr(context, attrs, lightBgId) : null;

        int darkBgId = context.getResources().getIdentifier(
                "darkETBackground", "attr", context.getPackageName());
        darkBackground = (darkBgId != 0 && attrs != null)
                ? readDrawableAttr(context, attrs, darkBgId) : null;

        // ---- background tint ----
        lightBackgroundTint = resolveColorStateList("lightETBackgroundTint", context, attrs);
        darkBackgroundTint = resolveColorStateList("darkETBackgroundTint", context, attrs);

        // ---- text ----
        lightTextColor = resolveColorStateList("lightETTextColor", context, attrs);
        darkTextColor = resolveColorStateList("darkETTextColor", context, attrs);

        // ---- hint ----
        lightHintColor = resolveColorStateList("lightETHintColor", context, attrs);
        darkHintColor = resolveColorStateList("darkETHintColor", context, attrs);

        applyTheme();
    }

    /**
     * The one-element array makes the requested attribute index 0 of the TypedArray; the array is
     * recycled before returning, so only the drawable is handed back.
     */
    private Drawable readDrawableAttr(Context context, AttributeSet attrs, int attrId) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrId});
        Drawable d = a.getDrawable(0);
        a.recycle();
        return d;
    }

    public static ColorStateList resolveColorStateList(
            String attrName,
            Context context,
            AttributeSet attrs
    ) {
        int id = context.getResources().getIdentifier(
                attrName, "attr", context.getPackageName());

        // Same rule as for the drawables: no declared attr or no XML attributes means null, as
        // does an attribute left unset in the layout.
        if (id == 0 || attrs == null) return null;

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
        ColorStateList csl = a.getColorStateList(0);
        a.recycle();
        return csl;
    }

    public final void applyTheme() {
        boolean dark = SiriSettings.isDarkMode(getContext());

        Drawable bg = dark ? darkBackground : lightBackground;
        ColorStateList tint = dark ? darkBackgroundTint : lightBackgroundTint;
        ColorStateList textColor = dark ? darkTextColor : lightTextColor;
        ColorStateList hintColor = dark ? darkHintColor : lightHintColor;

        // A fresh, mutated instance per call keeps the background tint set below from reaching
        // other views that loaded the same drawable; without a constant state the stored drawable
        // itself is mutated and reused.
        if (bg != null) {
            Drawable.ConstantState cs = bg.getConstantState();
            Drawable copy = (cs == null)
                    ? bg.mutate()
                    : cs.newDrawable(getResources()).mutate();
            setBackground(copy);
        }

        if (tint != null) setBackgroundTintList(tint);
        if (textColor != null) setTextColor(textColor);
        if (hintColor != null) setHintTextColor(hintColor);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyTheme();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyTheme();
    }
}
