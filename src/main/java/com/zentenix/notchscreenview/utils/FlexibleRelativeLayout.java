/*
 * A RelativeLayout that sizes itself and its descendants from String tags naming dimen resources,
 * and shrinks those sizes while a folded state is active. updateFoldState stores the fold flag,
 * ratio and style. Once inflation is done and those values change, reapplyStyles walks the view
 * tree. In that walk, applyViewStyle parses each tag and resolves every named dimen through
 * resolveScaledDimension and the per-pass cache in lookupDimension. If fold state arrives before
 * inflation ends, onFinishInflate posts a TaskRunnable2 instead of restyling at once. The layout
 * also reads two custom XML attributes, records its index in its parent, and can clip a path out
 * of its children's drawing.
 */
package com.zentenix.notchscreenview.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.telrevia.cook.R;

import java.util.HashMap;
import java.util.Map;

import app.notch.IslandType;
import app.notch.NotchConstants;
import app.notch.TaskRunnable2;

public class FlexibleRelativeLayout extends RelativeLayout {
    /**
     * Set by every updateFoldState call that passes status true, so onFinishInflate can tell that
     * fold state arrived before inflation finished.
     */
    public boolean pendingFold;
    /**
     * True once onFinishInflate has run; until then updateFoldState only stores its values and
     * never restyles.
     */
    public boolean inflated;
    /**
     * Set when reapplyStyles runs while folded, so the first folded layout is not forced again by
     * updateFoldState or onFinishInflate.
     */
    public boolean layoutApplied;
    /**
     * TypedArray indices 0 and 1 in the constructor refer to these two attributes, in this order.
     */
    public static final int[] styleableAttrs = {R.attr.dynamicFunction, R.attr.view_type};
    /**
     * Pixel sizes keyed by dimen name, filled by lookupDimension and emptied at the end of each
     * reapplyStyles pass; names that resolve to nothing are stored as 0.
     */
    public final HashMap<String, Integer> dimensionCache = new HashMap<>();
    public IslandType theDynamicFunction = IslandType.Blank;
    /**
     * Area excluded from child drawing in dispatchDraw; null means no clipping.
     */
    public Path clipPath;
    public boolean foldStatus;
    /**
     * Scale for tagged dimensions while folded, unless the tag contains "default".
     */
    public float viewRatio = 0.65f;
    /**
     * 1-based index into styledBackgroundCorner lists; the value 1 also selects rounding on all
     * four corners.
     */
    public int style = 1;
    public int viewType = 1;
    /**
     * Index in the parent ViewGroup, or -1 before attachment or without such a parent.
     */
    public int position = -1;
    public int dynamicFunction;

    public FlexibleRelativeLayout(
            Context context,
            AttributeSet attrs) {
        super(context, attrs);

        // Without XML attributes the field defaults stand: function 0, IslandType.Blank and
        // viewType 1.
        if (attrs == null) return;

        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, styleableAttrs, 0, 0);

        try {
            dynamicFunction = typedArray.getInt(
                    0,
                    0
            );
            theDynamicFunction = IslandType.fromCode(dynamicFunction);
            viewType =
                    typedArray.getInt(1, 1);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            typedArray.recycle();
        }
    }

    /**
     * Applies one radius to a GradientDrawable, or to each GradientDrawable layer of a
     * LayerDrawable; other drawable types and null are left unchanged.
     */
    public static void applyCornerRadii(Drawable d, int radius, boolean fullCapsule) {
        float[] radii;

        // setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // radius 12 with fullCapsule gives eight 12s.
        if (fullCapsule) {
            radii = new float[]{
                    radius, radius, radius, radius,
                    radius, radius, radius, radius
            };
        } else {
            // Only the bottom corners are rounded
            radii = new float[]{
                    0, 0, 0, 0,
                    radius, radius, radius, radius
            };
        }

        if (d instanceof GradientDrawable) {
            ((GradientDrawable) d).setCornerRadii(radii);

        } else if (d instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) d;
            for (int i = 0; i < ld.getNumberOfLayers(); i++) {
                Drawable layer = ld.getDrawable(i);
                if (layer instanceof GradientDrawable) {
                    ((GradientDrawable) layer).setCornerRadii(radii);
                }
            }
        }
    }

    /**
     * Re-runs tag styling on this view and then on each descendant, depth first, and requests a
     * new layout afterwards.
     */
    public final void reapplyStyles() {
        applyViewStyle(this);

        for (int i = 0; i < getChildCount(); i++) {
            applyStylesRecursive(getChildAt(i));
        }

        requestLayout();
        // Cleared after the pass, so lookups within one pass share results while the next pass
        // reads resources afresh.
        dimensionCache.clear();

        // Marks the folded layout as done, which keeps updateFoldState and onFinishInflate from
        // forcing another pass for the same fold.
        if (foldStatus) {
            layoutApplied = true;
        }
    }

    /**
     * Styles a view before its children, so a ViewGroup's own tag is applied before its
     * descendants' tags.
     */
    public final void applyStylesRecursive(View view) {
        if (view == null) return;

        applyViewStyle(view);

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                applyStylesRecursive(vg.getChildAt(i));
            }
        }
    }

    /**
     * Returns at once for views whose tag is not a String or has no valid pair; otherwise sets
     * size, padding, margins, corners, text size and card radius from the named dimens.
     */
    public final void applyViewStyle(View view) {
        Object tagObj = view.getTag();
        if (!(tagObj instanceof String)) return;

        String tag = (String) tagObj;

        // The tag holds "key:dimenName" pairs separated by ';'
        HashMap<String, String> styleMap = new HashMap<>();

        // Example: "width:dp_40; margin:dp_4" yields width=dp_40 and margin=dp_4. A pair with no
        // colon or more than one, or with an empty side after trimming, is dropped, and a repeated
        // key keeps its last value.
        for (String pair : tag.split(";")) {
            int sep = pair.indexOf(':');
            if (sep < 0 || sep != pair.lastIndexOf(':')) continue;

            String key = pair.substring(0, sep).trim();
            String value = pair.substring(sep + 1).trim();

            if (!key.isEmpty() && !value.isEmpty()) {
                styleMap.put(key, value);
            }
        }

        if (styleMap.isEmpty()) return;

        // Any exception silently skips the remaining keys for this view; changes already made stay
        // in place.
        try {
            Resources res = getResources();
            // "default" anywhere in the raw tag, in a key or a value, fixes the folded scale at
            // 0.65 for every key of this view.
            boolean applyFolding =
                    ((String) tagObj).contains("default");

            boolean layoutChanged = false;

            ViewGroup.LayoutParams lp = view.getLayoutParams();

            String widthKey = styleMap.get("width");
            if (lp != null && widthKey != null) {
                int px = resolveScaledDimension(res, widthKey, applyFolding);
                // A result of 0, for example from an unknown dimen name, leaves the existing value
                // untouched; each key below follows the same rule.
                if (px > 0) {
                    lp.width = px;
                    layoutChanged = true;
                }
            }

            String heightKey = styleMap.get("height");
            if (lp != null && heightKey != null) {
                int px = resolveScaledDimension(res, heightKey, applyFolding);
                if (px > 0) {
                    lp.height = px;
                    layoutChanged = true;
                }
            }

            String paddingKey = styleMap.get("padding");
            if (paddingKey != null) {
                int px = resolveScaledDimension(res, paddingKey, applyFolding);
                if (px > 0) {
                    view.setPadding(px, px, px, px);
                }
            }

            // Runs after padding, so it replaces only the start and end sides set there and keeps
            // top and bottom.
            String paddingHorizontalKey = styleMap.get("paddingHorizontal");
            if (paddingHorizontalKey != null) {
                int px = resolveScaledDimension(res, paddingHorizontalKey, applyFolding);
                if (px > 0) {
                    view.setPaddingRelative(
                            px,
                            view.getPaddingTop(),
                            px,
                            view.getPaddingBottom()
                    );
                }
            }

            // Margins need MarginLayoutParams. The keys run in a fixed order, so marginHorizontal,
            // marginStart, marginEnd and marginTop override the matching sides set by margin.
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp =
                        (ViewGroup.MarginLayoutParams) lp;

                String marginKey = styleMap.get("margin");
                if (marginKey != null) {
                    int px = resolveScaledDimension(res, marginKey, applyFolding);
                    if (px > 0) {
                        mlp.setMargins(px, px, px, px);
                        layoutChanged = true;
                    }
                }

                String marginHKey = styleMap.get("marginHorizontal");
                if (marginHKey != null) {
                    int px = resolveScaledDimension(res, marginHKey, applyFolding);
                    if (px > 0) {
                        mlp.setMargins(
                                px,
                                mlp.topMargin,
                                px,
                                mlp.bottomMargin
                        );
                        layoutChanged = true;
                    }
                }

                String startKey = styleMap.get("marginStart");
                if (startKey != null) {
                    int px = resolveScaledDimension(res, startKey, applyFolding);
                    if (px > 0) {
                        mlp.setMarginStart(px);
                        layoutChanged = true;
                    }
                }

                String endKey = styleMap.get("marginEnd");
                if (endKey != null) {
                    int px = resolveScaledDimension(res, endKey, applyFolding);
                    if (px > 0) {
                        mlp.setMarginEnd(px);
                        layoutChanged = true;
                    }
                }

                String topKey = styleMap.get("marginTop");
                if (topKey != null) {
                    int px = resolveScaledDimension(res, topKey, applyFolding);
                    if (px > 0) {
                        mlp.topMargin = px;
                        layoutChanged = true;
                    }
                }
            }

            // Gives all four corners the same radius, unlike styledBackgroundCorner, which can
            // round only the bottom ones.
            String cornerKey = styleMap.get("backgroundCorner");
            if (cornerKey != null) {
                int px = resolveScaledDimension(res, cornerKey, applyFolding);
                if (px > 0) {
                    Drawable bg = view.getBackground();
                    if (bg instanceof GradientDrawable) {
                        ((GradientDrawable) bg).setCornerRadius(px);
                    } else if (bg instanceof LayerDrawable) {
                        LayerDrawable ld = (LayerDrawable) bg;
                        for (int i = 0; i < ld.getNumberOfLayers(); i++) {
                            Drawable layer = ld.getDrawable(i);
                            if (layer instanceof GradientDrawable) {
                                ((GradientDrawable) layer)
                                        .setCornerRadius(px);
                            }
                        }
                    }
                }
            }

            // "[dimenA, dimenB, ...]" picks one radius per style (1-based)
            String styledCornerKey =
                    styleMap.get("styledBackgroundCorner");
            if (styledCornerKey != null) {
                String[] values = styledCornerKey
                        .replace("[", "")
                        .replace("]", "")
                        .split(",");

                int radius = 0;
                // Example: "[r_a, r_b]" with style 2 looks up r_b; a style of 0 or past the list
                // end leaves radius 0, so nothing is applied.
                int index = style - 1;

                if (index >= 0 && index < values.length) {
                    radius =
                            lookupDimension(res, values[index].trim());
                }

                // Scaled by viewRatio directly, without the "default" rule of
                // resolveScaledDimension; the int cast truncates.
                if (foldStatus) radius = (int) (radius * viewRatio);

                if (radius > 0) {
                    // Style 1 rounds all corners; every other style rounds only the bottom two.
                    boolean fullCapsule = style == 1;
                    applyCornerRadii(view.getBackground(), radius, fullCapsule);
                }
            }

            String textSizeKey = styleMap.get("textSize");
            if (view instanceof TextView && textSizeKey != null) {
                int px = resolveScaledDimension(res, textSizeKey, applyFolding);
                if (px > 0) {
                    ((TextView) view).setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            px
                    );
                }
            }

            String cardCornerKey = styleMap.get("corner");
            if (view instanceof CardView && cardCornerKey != null) {
                int px = resolveScaledDimension(res, cardCornerKey, applyFolding);
                if (px > 0) {
                    ((CardView) view).setRadius(px);
                }
            }

            // Layout params are set back only when width, height or a margin changed, which
            // triggers a relayout of that view.
            if (layoutChanged) {
                view.setLayoutParams(lp);
            }

        } catch (Exception ignored) {
        }
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        // Without a path, drawing goes through RelativeLayout unchanged.
        if (clipPath == null) {
            super.dispatchDraw(canvas);
            return;
        }

        // Restoring to the saved count keeps the clip-out from reaching anything drawn after the
        // children.
        int count = canvas.save();
        canvas.clipOutPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }

    /**
     * Example: base 40 px while folded with viewRatio 0.5 gives 20, or 26 when applyFolding is
     * true (40 × 0.65 truncated); unfolded it stays 40.
     */
    public final int resolveScaledDimension(Resources res, String name, boolean applyFolding) {
        int base = lookupDimension(res, name);

        float scale = 1f;
        if (foldStatus) scale = applyFolding ? 0.65f : viewRatio;

        return (int) (base * scale);
    }

    public final int lookupDimension(Resources res, String name) {
        Integer cached = dimensionCache.get(name);
        if (cached != null) return cached;

        // getIdentifier returns 0 for a missing name, which becomes a size of 0 and is cached like
        // any other result.
        int id = res.getIdentifier(name, "dimen", getContext().getPackageName());
        int value = (id == 0) ? 0 : res.getDimensionPixelSize(id);

        dimensionCache.put(name, value);
        return value;
    }

    /**
     * Ignored when status is false. Values are stored at once, but styles are reapplied only after
     * inflation, and only if fold or ratio changed or the view is folded with no folded pass yet;
     * a changed styleId alone triggers nothing.
     */
    public final void updateFoldState(boolean status, boolean fold, float ratio, int styleId) {
        if (!status) return;

        // Comparing float bits counts even a tiny ratio difference as a change.
        boolean ratioChanged =
                foldStatus != fold || Float.floatToIntBits(viewRatio) != Float.floatToIntBits(ratio);

        pendingFold = true;

        foldStatus = fold;
        viewRatio = ratio;
        style = styleId;

        boolean needFoldFirstLayout =
                foldStatus && !layoutApplied;

        if ((ratioChanged || needFoldFirstLayout) && inflated) {
            reapplyStyles();
        }
    }

    public int getDynamicFunction() {
        return dynamicFunction;
    }

    public boolean getFoldStatus() {
        return foldStatus;
    }

    public int getStyle() {
        return style;
    }

    public IslandType getTheDynamicFunction() {
        return theDynamicFunction;
    }

    /**
     * Maps the unattached -1 to 0.
     */
    public int getThePosition() {
        return position == -1 ? 0 : position;
    }

    /**
     * Function code 22 is reported as priority 1; every other code is its own priority.
     */
    public int getThePriority() {
        return (dynamicFunction == 22) ? 1 : dynamicFunction;
    }

    /**
     * Returns the live cache, not a copy, and it is empty after each reapplyStyles pass.
     */
    public Map<String, Integer> getValues() {
        return dimensionCache;
    }

    public float getViewRatio() {
        return viewRatio;
    }

    public int getViewType() {
        return viewType;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        ViewParent parent = getParent();
        ViewGroup vg = (parent instanceof ViewGroup) ? (ViewGroup) parent : null;

        // indexOfChild also yields -1 if this view is not among the parent's children.
        position = (vg == null) ? -1 : vg.indexOfChild(this);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        inflated = true;

        // Fold state that arrived before inflation is handled by posting a TaskRunnable2 built
        // with this view and 26; the post runs on the UI thread after this call returns.
        if (pendingFold &&
                foldStatus &&
                !layoutApplied) {
            post(new TaskRunnable2(this, 26));
        }
    }

    @Override
    public final void requestLayout() {
        int i = NotchConstants.DEFAULT_MODE;
        super.requestLayout();
    }

    public void setChildClipOut(Path path) {
        // Skips invalidate only when both the old and new paths are null; any other call redraws,
        // even with the same path.
        if (path != null || clipPath != null) {
            clipPath = path;
            invalidate();
        }
    }

    public void setDynamicFunction(int function) {
        dynamicFunction = function;
        theDynamicFunction = IslandType.fromCode(function);
    }

    /**
     * These setters only store values; unlike updateFoldState they never reapply styles.
     */
    public void setFoldStatus(boolean status) {
        foldStatus = status;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setViewRatio(float viewRatio) {
        this.viewRatio = viewRatio;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
