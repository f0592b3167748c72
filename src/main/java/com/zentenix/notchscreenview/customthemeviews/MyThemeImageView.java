/*
 * Picks the dark or light variant of the source image, image tint and background tint once, in the
 * constructor, from SiriSettings.isDarkMode; nothing reapplies them later. The tint colour is read
 * straight from the XML attributes, while the other two go through SiriSettings helpers.
 */
package com.zentenix.notchscreenview.customthemeviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.notch.SiriSettings;

public class MyThemeImageView extends ImageView {

    public MyThemeImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        Context ctx = getContext();
        boolean dark = SiriSettings.isDarkMode(ctx);

        /* ---------------- src ---------------- */

        int srcResId = SiriSettings.getAttrResourceId(ctx, attrs, dark ? "darkSrc" : "lightSrc", 0);

        if (srcResId != 0) {
            setImageResource(srcResId);
        }

        /* --------------- image tint --------------- */

        int tint = 0;
        int tintAttrId = SiriSettings.getAttrIdentifier(ctx, dark ? "darkTint" : "lightTint");
        if (tintAttrId != 0 && attrs != null) {
            TypedArray ta = ctx.obtainStyledAttributes(attrs, new int[]{tintAttrId});
            tint = ta.getColor(0, Color.TRANSPARENT);
            ta.recycle();
        }
        // An unset or fully transparent tint is 0 and is skipped; otherwise SRC_IN paints the
        // image's opaque pixels in the tint colour, keeping only their alpha.
        if (tint != Color.TRANSPARENT && tint != 0) {
            setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        }

        /* --------------- background tint --------------- */

        ColorStateList bgTint = SiriSettings.getAttrColorStateList(dark ? "darkImgBgTint" : "lightImgBgTint", ctx, attrs);

        if (bgTint != null) {
            setBackgroundTintList(bgTint);
        }
    }
}
