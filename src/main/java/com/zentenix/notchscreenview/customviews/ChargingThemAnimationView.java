/*
 * Builds one tile for a charging wave theme. The constructor reads the theme id, the width mode
 * and the label position from XML attributes, inflates the tile layout into itself and shows the
 * drawable that matches the id. updateForegroundImage maps animationId to a drawable by name, and
 * setCurrentAnimation changes the id and redraws. Each instance stays in the shared attachedViews
 * set from attach to detach, so other code can reach the tiles that are currently on screen.
 */
package com.zentenix.notchscreenview.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView;
import com.telrevia.cook.R;

import java.util.LinkedHashSet;

import app.notch.StringFormatter;
import notch.ThemeItemClickListener;

public final class ChargingThemAnimationView extends FrameLayout {
    /**
     * Shared by all instances; it holds a tile only while that tile is attached and keeps
     * insertion order.
     */
    public static final LinkedHashSet attachedViews = new LinkedHashSet();
    public int animationId;
    public final ImageView foregroundLayer;
    public final ImageView selectionView;

    public ChargingThemAnimationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        this.animationId = 20;
        int themeId = 20;
        if (attributeSet != null) {
            themeId = attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "chargingThemeId", 20);
        }
        this.animationId = themeId;
        // Valid ids run from 1 to 24, so a value such as 0 or 30 falls back to 20, the same as a
        // missing attribute.
        if (themeId < 1 || themeId > 24) {
            this.animationId = 20;
        }
        boolean takeHeight = attributeSet != null && attributeSet.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "takeHeight", false);
        // The default of -1 means no label, and the text view is hidden below.
        int position = attributeSet == null ? -1 : attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "animationPosition", -1);
        LayoutInflater.from(context).inflate(R.layout.item_battery_theme_animation, this, true);
        View cardBackground = findViewById(R.id.cardBG);
        this.foregroundLayer = (ImageView) findViewById(R.id.foreGroundLayer);
        this.selectionView = (ImageView) findViewById(R.id.selection);
        MyLanguageTextView myLanguageTextView = (MyLanguageTextView) findViewById(R.id.styleTxt);
        ((CardView) cardBackground).setRadius(context.getResources().getDimension(R.dimen._15sdp));
        // The first child is the root of the inflated layout: takeHeight makes it wrap its
        // content, and otherwise it fills the tile's width.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getChildAt(0).getLayoutParams();
        layoutParams.width = takeHeight ? FrameLayout.LayoutParams.WRAP_CONTENT : FrameLayout.LayoutParams.MATCH_PARENT;
        getChildAt(0).setLayoutParams(layoutParams);
        if (position >= 0) {
            Resources resources = getResources();
            Context viewContext = getContext();
            // getIdentifier returns 0 when no string of that name exists, which selects the
            // built-in label.
            int identifier = resources.getIdentifier("style_num", "string", viewContext.getPackageName());
            // built-in label when the string resource is missing
            myLanguageTextView.setText(identifier == 0 ? StringFormatter.withPrefix(position, "样式 ") : getResources().getString(identifier, Integer.valueOf(position)));
        } else {
            myLanguageTextView.setVisibility(View.GONE);
        }
        updateForegroundImage();
        this.selectionView.setVisibility(View.GONE);
        setOnClickListener(new ThemeItemClickListener());
    }

    public final void updateForegroundImage() {
        Resources resources = getResources();
        // The drawable name is the prefix followed by the id, so id 7 looks up
        // wave_theme_animation_7.
        StringBuilder sb = new StringBuilder("wave_theme_animation_");
        sb.append(this.animationId);
        Context context = getContext();
        int identifier = resources.getIdentifier(sb.toString(), "drawable", context.getPackageName());
        if (identifier != 0) {
            this.foregroundLayer.setImageResource(identifier);
        } else {
            // With no matching drawable, the previous image is cleared rather than left showing
            // another theme.
            this.foregroundLayer.setImageDrawable(null);
        }
    }

    @Override // android.view.View
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedViews.add(this);
        // The selection marker is hidden again on every attach, not only at construction.
        this.selectionView.setVisibility(View.GONE);
    }

    @Override // android.view.View
    public void onDetachedFromWindow() {
        attachedViews.remove(this);
        super.onDetachedFromWindow();
    }

    /**
     * Ids outside 1 to 24 and the current id return early, so they cause no redraw or layout pass.
     */
    public final void setCurrentAnimation(int id) {
        if (id < 1 || id > 24 || this.animationId == id) {
            return;
        }
        this.animationId = id;
        updateForegroundImage();
        invalidate();
        requestLayout();
    }
}
