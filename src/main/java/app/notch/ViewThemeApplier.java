/*
 * Captures light and dark styling for one view from its layout attributes at construction, then
 * applies either set on demand. Each attribute family is looked up by name, prefixed with light or
 * dark, and resolved through a theme wrapper built for that mode. A missing attribute leaves a
 * zero id or a null color, which apply treats as leave-as-is. The view is held weakly, so apply
 * does nothing once the view has been collected.
 */
package app.notch;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import java.lang.ref.WeakReference;

public final class ViewThemeApplier {

    @NonNull
    public final ColorStateList[] backgroundTints;

    @NonNull
    public final int[] backgroundIds;

    @NonNull
    public final ColorStateList[] cardColors;

    @NonNull
    public final ColorStateList[] dividerColors;

    @NonNull
    public final ColorStateList[] imageTints;

    @NonNull
    public final WeakReference viewRef;

    @NonNull
    public final ColorStateList[] textColors;

    @NonNull
    public final int[] srcIds;

    public ViewThemeApplier(@NonNull Activity activity, @NonNull View view, AttributeSet attributeSet) {
        int backgroundId;
        String modePrefix;
        this.backgroundIds = new int[2];
        this.srcIds = new int[2];
        this.backgroundTints = new ColorStateList[2];
        this.textColors = new ColorStateList[2];
        this.imageTints = new ColorStateList[2];
        this.cardColors = new ColorStateList[2];
        this.dividerColors = new ColorStateList[2];
        this.viewRef = new WeakReference(view);
        // Index 0 holds the light variant, index 1 the dark one.
        for (int i = 0; i < 2; i++) {
            ContextThemeWrapper wrapper = ThemeManager.createDarkContext(activity, i == 1);
            if (i == 1) {
                modePrefix = "dark";
            } else {
                modePrefix = "light";
            }
            int[] bgIds = this.backgroundIds;
            // Background candidates in priority order. For example, in dark mode with only
            // darkBackgroundNav set, the first three lookups give no resource and the fourth one's
            // id is kept.
            String[] backgroundAttrs = {modePrefix.concat("Background"), modePrefix.concat("BackgroundConst"), modePrefix.concat("BackgroundFrame"), modePrefix.concat("BackgroundNav"), modePrefix.concat("BackgroundText")};
            int attrIndex = 0;
            // The first attribute that resolves to a resource wins.
            while (true) {
                if (attrIndex >= 5) {
                    backgroundId = 0;
                    break;
                }
                String attrName = backgroundAttrs[attrIndex];
                // getIdentifier returns 0 when the app defines no attribute of that name, and such
                // names are skipped without reading.
                int identifier = wrapper.getResources().getIdentifier(attrName, "attr", wrapper.getPackageName());
                TypedArray typedArray = identifier == 0 ? null : wrapper.obtainStyledAttributes(attributeSet, new int[]{identifier});
                if (typedArray != null) {
                    backgroundId = typedArray.getResourceId(0, 0);
                    typedArray.recycle();
                    if (backgroundId != 0) {
                        break;
                    }
                }
                attrIndex++;
            }
            // Stays 0 when none of the five resolves, so apply keeps the current background.
            bgIds[i] = backgroundId;
            int[] srcIdArray = this.srcIds;
            TypedArray srcArray = null;
            String srcAttr = modePrefix.concat("Src");
            int srcAttrId = wrapper.getResources().getIdentifier(srcAttr, "attr", wrapper.getPackageName());
            if (srcAttrId != 0) {
                srcArray = wrapper.obtainStyledAttributes(attributeSet, new int[]{srcAttrId});
            }
            int srcId = srcArray != null ? srcArray.getResourceId(0, 0) : 0;
            if (srcArray != null) {
                srcArray.recycle();
            }
            srcIdArray[i] = srcId == 0 ? 0 : srcId;
            // The tint comes from the first of four attribute names that holds a color.
            this.backgroundTints[i] = resolveColorStateList(wrapper, attributeSet, modePrefix.concat("BackgroundTint"), modePrefix.concat("BgTint"), modePrefix.concat("BackgroundTintFrame"), modePrefix.concat("BackgroundTextTint"));
            this.textColors[i] = resolveColorStateList(wrapper, attributeSet, modePrefix.concat("Color"));
            this.imageTints[i] = resolveColorStateList(wrapper, attributeSet, modePrefix.concat("Tint"));
            // Card color falls back to a shared card color attribute when the mode-specific one is
            // unset.
            this.cardColors[i] = resolveColorStateList(wrapper, attributeSet, modePrefix.concat("CardBackgroundColor"), i == 1 ? "hm_dark_card_color" : "hm_card_color");
            this.dividerColors[i] = resolveColorStateList(wrapper, attributeSet, modePrefix.concat("DividerColor"));
        }
    }

    /**
     * Tries each name in order and returns the first non-null color list, or null when no name is
     * defined or holds a color; every obtained TypedArray is recycled.
     */
    @Nullable
    public static ColorStateList resolveColorStateList(@NonNull ContextThemeWrapper contextThemeWrapper, AttributeSet attributeSet, @NonNull String... attrNames) {
        for (String attrName : attrNames) {
            int identifier = contextThemeWrapper.getResources().getIdentifier(attrName, "attr", contextThemeWrapper.getPackageName());
            TypedArray typedArray = identifier == 0 ? null : contextThemeWrapper.obtainStyledAttributes(attributeSet, new int[]{identifier});
            if (typedArray != null) {
                ColorStateList colorStateList = typedArray.getColorStateList(0);
                typedArray.recycle();
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return null;
    }

    /**
     * Pass true for the dark set. Steps run in order: background drawable, then divider color,
     * then background tint. A divider color therefore replaces a drawable just set, and the tint
     * applies to whatever background results.
     */
    public final void apply(@NonNull ContextThemeWrapper contextThemeWrapper, boolean z) {
        View view = (View) this.viewRef.get();
        if (view == null) {
            return;
        }
        if (this.backgroundIds[z ? 1 : 0] != 0) {
            view.setBackground(contextThemeWrapper.getResources().getDrawable(this.backgroundIds[z ? 1 : 0], contextThemeWrapper.getTheme()));
        }
        if (this.dividerColors[z ? 1 : 0] != null) {
            // setBackgroundColor recolors an existing color drawable or replaces the background
            // with a new one.
            view.setBackgroundColor(this.dividerColors[z ? 1 : 0].getDefaultColor());
        }
        if (this.backgroundTints[z ? 1 : 0] != null) {
            // Clearing any color filter first lets the tint list show instead of an earlier
            // filter.
            if (view.getBackground() != null) {
                view.getBackground().clearColorFilter();
            }
            view.setBackgroundTintList(this.backgroundTints[z ? 1 : 0]);
        }
        // The card, text and image steps run only for views of those types.
        if ((view instanceof CardView) && this.cardColors[z ? 1 : 0] != null) {
            ((CardView) view).setCardBackgroundColor(this.cardColors[z ? 1 : 0]);
        }
        if ((view instanceof TextView) && this.textColors[z ? 1 : 0] != null) {
            ((TextView) view).setTextColor(this.textColors[z ? 1 : 0]);
        }
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            if (this.srcIds[z ? 1 : 0] != 0) {
                imageView.setImageDrawable(contextThemeWrapper.getResources().getDrawable(this.srcIds[z ? 1 : 0], contextThemeWrapper.getTheme()));
            }
            if (this.imageTints[z ? 1 : 0] != null) {
                // The color filter is cleared before tinting, as for the background.
                imageView.clearColorFilter();
                imageView.setImageTintList(this.imageTints[z ? 1 : 0]);
            }
        }
        view.invalidate();
    }
}
