/*
 * A horizontal row of up to 24 hourly forecast slots, each holding a time text, a weather icon and
 * a temperature text. The slots are inflated from a layout and collected into three parallel
 * lists. Sizes come from XML attributes and from setters, and each size setter calls updateLayout.
 * updateLayout either scales the sizes through scaleValue and fixed factors in applyLayoutSizes,
 * or applies them as raw pixels. bindForecast then fills the slots from three lists, showing as
 * many slots as the longest list needs and hiding the rest.
 */
package com.zentenix.notchscreenview.weatherpkgs.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.notch.ChannelMapper;
import app.notch.StringFormatter;

public class FullMargeView extends LinearLayout {
    /**
     * timeViews, iconViews and temperatureViews share indices: a slot's three views are added
     * together or not at all, so the lists keep equal sizes.
     */
    public final ArrayList timeViews;
    public final ArrayList iconViews;
    public final ArrayList temperatureViews;
    public int itemWidth;
    public int spaceInItem;
    public int itemStartMargin;
    public int timeFont;
    public int temperatureFont;
    public int radius;
    public int imageSize;
    /**
     * Set from outside this class; when it is non-null, updateLayout always takes the scaled path
     * through applyLayoutSizes.
     */
    public ChannelMapper sizeMapper;
    public boolean inNotch;

    public FullMargeView(Context c, AttributeSet attrs) {
        super(c, attrs, 0);
        timeViews = new ArrayList<>();
        iconViews = new ArrayList<>();
        temperatureViews = new ArrayList<>();

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // attachToRoot true makes the inflated slots children of this view, so findViewById below
        // can find them.
        LayoutInflater.from(c).inflate(R.layout.weather_custom_view_hourly_forecast, this, true);

        // Collect the views of the 24 hourly slots by their numbered ids
        for (int i = 1; i <= 24; i++) {

            String slotName = StringFormatter.indexedName(i, "slot");
            int slotId = c.getResources().getIdentifier(slotName, "id", c.getPackageName());

            String timeName = StringFormatter.indexedName(i, "txtTime");
            int timeId = c.getResources().getIdentifier(timeName, "id", c.getPackageName());

            String iconName = StringFormatter.indexedName(i, "imgWeather");
            int iconId = c.getResources().getIdentifier(iconName, "id", c.getPackageName());

            String tempName = StringFormatter.indexedName(i, "txtTemperature");
            int tempId = c.getResources().getIdentifier(tempName, "id", c.getPackageName());

            View slot = findViewById(slotId);
            TextView timeTv = (TextView) findViewById(timeId);
            ImageView iconImg = (ImageView) findViewById(iconId);
            TextView tempTv = (TextView) findViewById(tempId);

            // A slot missing any of its four views is skipped, so list index i can differ from
            // slot number i + 1 when earlier slots are absent.
            if (slot != null
                    && timeTv != null
                    && iconImg != null
                    && tempTv != null) {
                timeViews.add(timeTv);
                iconViews.add(iconImg);
                temperatureViews.add(tempTv);
            }
        }

        // Attribute ids are resolved by name, and TypedArray indices follow this array's order: 0
        // for item spacing, 1 for radius, and so on up to 8 for the time font.
        TypedArray ta = c.obtainStyledAttributes(
                attrs,
                new int[]{
                        getAttrId(c, "ItemSpaceInBetween"),
                        getAttrId(c, "backRadius"),
                        getAttrId(c, "feelsLike"),
                        getAttrId(c, "imageSize"),
                        getAttrId(c, "isItInNotch"),
                        getAttrId(c, "itemStartMargin"),
                        getAttrId(c, "itemWidth"),
                        getAttrId(c, "temperatureFont"),
                        getAttrId(c, "timeFont")
                });

        spaceInItem = ta.getDimensionPixelSize(0, 0);
        radius = ta.getDimensionPixelSize(1, 0);
        ta.getDimensionPixelSize(2, 0);
        imageSize = ta.getDimensionPixelSize(3, 0);
        inNotch = ta.getBoolean(4, false);
        itemStartMargin = ta.getDimensionPixelSize(5, 0);
        itemWidth = ta.getDimensionPixelSize(6, 0);
        temperatureFont = ta.getDimensionPixelSize(7, 0);
        timeFont = ta.getDimensionPixelSize(8, 0);

        ta.recycle();
        // Applies the attribute sizes at once to the inflated slots.
        updateLayout();
    }

    /**
     * Returns 0 when no attribute of that name exists in the app package.
     */
    public static int getAttrId(Context c, String name) {
        return c.getResources()
                .getIdentifier(name, "attr", c.getPackageName());
    }

    /**
     * Scales each size through scaleValue and fixed factors, then updates each slot's icon, texts,
     * padding, container size, margins and background corners. Layout params are touched only
     * where a value changed.
     */
    public final void applyLayoutSizes() {
        float iconSize = scaleValue(imageSize) * 1.08f;
        float textSize = scaleValue(timeFont) * 0.88f;
        float tempSize = scaleValue(temperatureFont) * 0.88f;
        // Example: itemWidth 100 outside the notch gives 108.1, so the slot becomes 108 px wide
        // and round(108.1 × 2.076) = 224 px tall.
        float containerWidth = scaleValue(itemWidth) * 1.081f;
        float backgroundRadius = scaleValue(radius) * 1.1f;

        int marginBetweenItems = Math.round(scaleValue(spaceInItem));
        int startMargin = Math.round(scaleValue(itemStartMargin));
        int dp1 = getResources().getDimensionPixelSize(R.dimen._1sdp);
        // Example: a 3 px dp1 outside the notch gives round(3 × 0.85 = 2.55) = 3 px of padding on
        // each side.
        int iconPadding = Math.round(scaleValue(dp1) * (inNotch ? 1.0f : 0.85f));

        for (int i = 0; i < iconViews.size(); i++) {
            ImageView iconView = (ImageView) iconViews.get(i);
            boolean layoutChanged = false;
            // Zero or negative scaled sizes leave the current icon size, and the text sizes below,
            // as they are.
            if (iconSize > 0f && iconView.getLayoutParams() != null) {
                int px = Math.round(iconSize);

                if (iconView.getLayoutParams().width != px
                        || iconView.getLayoutParams().height != px) {
                    iconView.getLayoutParams().height = iconView.getLayoutParams().width = px;
                    iconView.requestLayout();
                    layoutChanged = true;
                }
            }

            if (textSize > 0f)
                ((TextView) timeViews.get(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if (tempSize > 0f)
                ((TextView) temperatureViews.get(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, tempSize);

            iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

            // The icon's parent is treated as the slot container that receives size, margins and
            // corners.
            View item = (View) iconView.getParent();
            ViewGroup.LayoutParams lp = item.getLayoutParams();
            if (lp != null) {
                int oldW = lp.width;
                int oldH = lp.height;

                int oldStart = 0;
                int oldEnd = 0;
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    oldStart = mlp.getMarginStart();
                    oldEnd = mlp.getMarginEnd();
                }

                if (containerWidth > 0f) {
                    lp.width = Math.round(containerWidth);
                    lp.height = Math.round(containerWidth * 2.076f);
                }

                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    // The first slot starts with itemStartMargin and the last ends with it, while
                    // inner edges use the item spacing; a single slot gets itemStartMargin on both
                    // sides.
                    mlp.setMarginStart(i == 0 ? startMargin : marginBetweenItems);
                    mlp.setMarginEnd(i == iconViews.size() - 1 ? startMargin : marginBetweenItems);
                    if (mlp.getMarginStart() != oldStart || mlp.getMarginEnd() != oldEnd) {
                        layoutChanged = true;
                    }
                }

                if (lp.width != oldW || lp.height != oldH) {
                    layoutChanged = true;
                }

                if (layoutChanged) {
                    item.setLayoutParams(lp);
                }
            }

            Drawable bg = item.getBackground();
            if (bg instanceof GradientDrawable && backgroundRadius > 0f) {
                // mutate gives this slot its own drawable state, so the radius does not spread to
                // other views sharing the same background resource; if a new object comes back, it
                // becomes the background.
                Drawable mutable = bg.mutate();
                if (mutable instanceof GradientDrawable) {
                    ((GradientDrawable) mutable).setCornerRadius(backgroundRadius);
                    if (mutable != bg) {
                        item.setBackground(mutable);
                    }
                }
            }
            // Requests another layout only for slots whose icon size, container size or margins
            // changed.
            if (layoutChanged) {
                item.requestLayout();
            }
        }
    }

    /**
     * Takes the scaled path when a sizeMapper exists, or when the view is outside the notch and
     * itemWidth is positive. Otherwise it applies the stored pixel values directly, without
     * padding, corner radius or itemStartMargin.
     */
    public final void updateLayout() {
        if (sizeMapper != null) {
            applyLayoutSizes();
            return;
        }
        if (!inNotch && itemWidth > 0) {
            applyLayoutSizes();
            return;
        }
        for (int i = 0; i < iconViews.size(); i++) {

            ImageView iconView = (ImageView) iconViews.get(i);

            // A value of 0 means unset and keeps the inflated layout's own size.
            if (imageSize > 0) iconView.getLayoutParams().height = iconView.getLayoutParams().width =
                    imageSize;

            if (timeFont > 0) ((TextView) timeViews.get(i)).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    timeFont
            );

            if (temperatureFont > 0) ((TextView) temperatureViews.get(i)).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    temperatureFont
            );

            View item = (View) iconView.getParent();
            // With a positive itemWidth this expects the slot's params to be LinearLayout params.
            if (itemWidth > 0) ((LayoutParams) item.getLayoutParams()).width = itemWidth;

            if (item.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) item.getLayoutParams();

                // Both sides get spaceInItem, so adjacent slots sit 2 × spaceInItem apart; an
                // itemWidth of 100 gives a height of round(207.6) = 208.
                lp.rightMargin = lp.leftMargin = spaceInItem;
                lp.width = itemWidth > 0 ? itemWidth : lp.width;
                if (itemWidth > 0) {
                    lp.height = Math.round(itemWidth * 2.076f);
                }
            }

            item.requestLayout();
        }
    }

    /**
     * Outside the notch the value passes through unchanged; inside, sizeMapper converts it.
     */
    public final float scaleValue(int value) {
        return inNotch ? sizeMapper.applyAsInt(value) : value;
    }

    /**
     * Any list may be null or of a different length, and each is read only up to its own size.
     */
    public final void bindForecast(List timeTexts, List tempItems, List res) {
        int timeCount = timeTexts == null ? 0 : timeTexts.size();
        int temperatureCount = tempItems == null ? 0 : tempItems.size();
        int iconCount = res == null ? 0 : res.size();
        // Example: 24 slots with 10 times, 8 temperatures and 12 icons gives 12 visible slots;
        // slots 10 and 11 keep their previous time text, and slots 8 to 11 their previous
        // temperature.
        int total = Math.min(
                timeViews.size(),
                Math.max(timeCount, Math.max(temperatureCount, iconCount))
        );
        for (int i = 0; i < timeViews.size(); i++) {
            boolean visible = i < total;
            View item = (View) ((TextView) timeViews.get(i)).getParent();
            item.setVisibility(visible ? View.VISIBLE : View.GONE);

            if (!visible) {
                continue;
            }

            if (timeTexts != null && i < timeTexts.size()) {
                TextView timeView = (TextView) timeViews.get(i);
                CharSequence value = (CharSequence) timeTexts.get(i);
                // Text is set only when it differs, which avoids a relayout for unchanged values.
                if (!TextUtils.equals(timeView.getText(), value)) {
                    timeView.setText(value);
                }
            }

            if (tempItems != null && i < tempItems.size()) {
                TextView tempView = (TextView) temperatureViews.get(i);
                CharSequence value = (CharSequence) tempItems.get(i);
                if (!TextUtils.equals(tempView.getText(), value)) {
                    tempView.setText(value);
                }
            }

            // A null icon entry leaves the slot's current image in place.
            if (res != null && i < res.size() && res.get(i) != null) {
                ImageView iconView = (ImageView) iconViews.get(i);
                Integer icon = (Integer) res.get(i);
                // The tag remembers the resource already shown, to skip reloading it
                Object taggedIcon = iconView.getTag(R.id.imgWeather1);
                // Also reloads when the view has no drawable, even if the tag already matches.
                if (!icon.equals(taggedIcon) || iconView.getDrawable() == null) {
                    iconView.setImageResource(icon);
                    iconView.setTag(R.id.imgWeather1, icon);
                }
            }
        }
    }

    public List<TextView> getAllFeelsLike() {
        return Collections.emptyList();
    }

    public List<ImageView> getAllIcon() {
        // Read-only views over the live lists, not copies.
        return Collections.unmodifiableList(iconViews);
    }

    public List<TextView> getAllTemperature() {
        return Collections.unmodifiableList(temperatureViews);
    }

    public List<TextView> getAllTimes() {
        return Collections.unmodifiableList(timeViews);
    }

    public int getImageSize() {
        return imageSize;
    }

    public boolean getInNotch() {
        return inNotch;
    }

    public int getItemStartMargin() {
        return itemStartMargin;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getRadius() {
        return radius;
    }

    public int getSpaceInItem() {
        return spaceInItem;
    }

    public int getTemperatureFont() {
        return temperatureFont;
    }

    public int getTimeFont() {
        return timeFont;
    }

    /**
     * Each size setter re-runs updateLayout at once, so setting several sizes runs it once per
     * call.
     */
    public void setImageSize(int size) {
        imageSize = size;
        updateLayout();
    }

    public void setInNotch(boolean notch) {
        inNotch = notch;
        updateLayout();
    }

    public void setItemStartMargin(int margin) {
        itemStartMargin = margin;
        updateLayout();
    }

    public void setItemWidth(int width) {
        itemWidth = width;
        updateLayout();
    }

    public void setRadius(int value) {
        // Unlike the other setters, this one does not call updateLayout, so the new radius takes
        // effect on the next call.
        radius = value;
    }

    public void setSpaceInItem(int space) {
        spaceInItem = space;
        updateLayout();
    }

    public void setTemperatureFont(int font) {
        temperatureFont = font;
        updateLayout();
    }

    public void setTimeFont(int font) {
        timeFont = font;
        updateLayout();
    }

}
