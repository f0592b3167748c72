/*
 * Loads Android drawables by resource id and applies theme-based tinting, keeping per-Context
 * caches of built drawables and tint lists. loadDrawable first checks once that vector drawables
 * are supported. It then tries getCachedDrawable, falls back to ContextCompat, and hands the
 * result to applyTint. applyTint uses a ColorStateList from getTintList if one exists, then layer
 * tinting for seekbar and rating bar ids, and finally a single color filter chosen by which
 * delegate id set holds the id. Without a DrawableDelegate, no layered drawables are built and no
 * tint rules apply.
 */
package app.notch;

import androidx.appcompat.widget.ThemeUtils;
import androidx.collection.SparseArrayCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;

import com.telrevia.cook.R;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;
import androidx.collection.LongSparseArray;
import androidx.collection.LruCache;

public final class DrawableCache {
    public static final PorterDuff.Mode TINT_MODE;
    /**
     * Shared cache of at most six PorterDuffColorFilter objects, keyed by a hash of color and
     * mode, so repeated tints reuse filter instances.
     */
    public static final LruCache COLOR_FILTER_CACHE;
    public static DrawableCache instance;
    /**
     * Maps each Context to resource keys and weak references on Drawable.ConstantState; the
     * Context keys are weak, so a Context can be collected along with its cache.
     */
    public final WeakHashMap drawableCaches = new WeakHashMap(0);
    /**
     * Supplies the tint rules, the id sets and the layered drawables; when null, none of these are
     * used.
     */
    public DrawableDelegate delegate;
    static {
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
        TINT_MODE = mode;
        COLOR_FILTER_CACHE = new LruCache(6);
    }
    /**
     * Scratch TypedValue reused across lookups so that a new one is not allocated each time.
     */
    public TypedValue tempValue;
    /**
     * Set once the vector support check passes; reset to false when the check fails, so the next
     * load repeats it.
     */
    public boolean hasCheckedVector;
    /**
     * Per-Context cache of tint lists by resource id, created when the first tint list is stored.
     */
    public WeakHashMap tintLists;

    /**
     * The static synchronized method and the inner block both lock DrawableCache.class, so only
     * one instance is ever created.
     */
    public static synchronized DrawableCache getInstance() {
        DrawableCache cache;
        synchronized (DrawableCache.class) {
            if (instance == null) {
                instance = new DrawableCache();
            }
            cache = instance;
        }
        return cache;
    }

    /**
     * Returns a shared filter for the color and mode pair, creating and caching one on a miss.
     */
    public static synchronized PorterDuffColorFilter getPorterDuffColorFilter(int color, PorterDuff.Mode mode) {
        PorterDuffColorFilter porterDuffColorFilter;
        synchronized (DrawableCache.class) {
            LruCache cache = COLOR_FILTER_CACHE;
            cache.getClass();
            // The key is (color + 31) * 31 plus the mode hash; color 1 with a mode hash of 5 gives
            // 32 * 31 + 5 = 997.
            int key = ((color + 31) * 31) + mode.hashCode();
            porterDuffColorFilter = (PorterDuffColorFilter) cache.get(key);
            if (porterDuffColorFilter == null) {
                porterDuffColorFilter = new PorterDuffColorFilter(color, mode);
                PorterDuffColorFilter porterDuffColorFilter2 = (PorterDuffColorFilter) cache.put(key, porterDuffColorFilter);
            }
        }
        return porterDuffColorFilter;
    }

    /**
     * Returns a new Drawable from a cached constant state for this context and id. Otherwise it
     * builds one of four delegate-made ids and caches its state. In all other cases it returns
     * null.
     */
    public final Drawable getCachedDrawable(Context context, int resId) {
        if (this.tempValue == null) {
            this.tempValue = new TypedValue();
        }
        TypedValue typedValue = this.tempValue;
        // References are resolved, so the key reflects the final asset rather than an alias id.
        context.getResources().getValue(resId, typedValue, true);
        // The asset cookie goes in the upper 32 bits and the data in the lower ones; cookie 2 and
        // data 5 give 0x0000000200000005.
        long key = (((long) typedValue.assetCookie) << 32) | ((long) typedValue.data);
        Drawable drawable = null;
        // Reads and writes of the cache maps happen under the instance lock.
        synchronized (this) {
            LongSparseArray cacheArray = (LongSparseArray) this.drawableCaches.get(context);
            if (cacheArray != null) {
                WeakReference weakReference = (WeakReference) cacheArray.get(key);
                if (weakReference != null) {
                    Drawable.ConstantState constantState = (Drawable.ConstantState) weakReference.get();
                    if (constantState != null) {
                        // Each hit builds a new Drawable from the shared state rather than handing
                        // one instance to several callers.
                        Drawable newDrawable = constantState.newDrawable(context.getResources());
                        drawable = newDrawable;
                    } else {
                        // The state was collected: drop the slot.
                        cacheArray.delete(key);
                    }
                }
            }
        }
        if (drawable != null) {
            return drawable;
        }
        DrawableDelegate drawableDelegate = this.delegate;
        Drawable drawable2 = null;
        if (drawableDelegate != null) {
            // Only these four ids are built here; the contextual action bar background is layered
            // from two drawables loaded through this same cache.
            if (resId == R.drawable.abc_cab_background_top_material) {
                drawable2 = new LayerDrawable(new Drawable[]{loadDrawable(context, R.drawable.abc_cab_background_internal_bg), loadDrawable(context, R.drawable.abc_cab_background_top_mtrl_alpha)});
            } else if (resId == R.drawable.abc_ratingbar_material) {
                // Each rating bar variant is sized from its matching star dimension.
                drawable2 = DrawableDelegate.createDrawable(this, context, R.dimen.abc_star_big);
            } else if (resId == R.drawable.abc_ratingbar_indicator_material) {
                drawable2 = DrawableDelegate.createDrawable(this, context, R.dimen.abc_star_medium);
            } else if (resId == R.drawable.abc_ratingbar_small_material) {
                drawable2 = DrawableDelegate.createDrawable(this, context, R.dimen.abc_star_small);
            }
        }
        if (drawable2 != null) {
            // Copies the resource's configuration-change mask onto the built drawable.
            drawable2.setChangingConfigurations(typedValue.changingConfigurations);
            synchronized (this) {
                // Only the constant state is cached, and only weakly, so it can be collected; a
                // drawable without a constant state is returned but not cached.
                Drawable.ConstantState constantState2 = drawable2.getConstantState();
                if (constantState2 != null) {
                    LongSparseArray cacheArray2 = (LongSparseArray) this.drawableCaches.get(context);
                    if (cacheArray2 == null) {
                        cacheArray2 = new LongSparseArray();
                        this.drawableCaches.put(context, cacheArray2);
                    }
                    WeakReference weakReference2 = new WeakReference(constantState2);
                    cacheArray2.put(key, weakReference2);
                }
            }
        }
        return drawable2;
    }

    /**
     * Order is vector check, cache, generic loader, then tint. When nullIfUntinted is true, null comes back for
     * ids that no tint rule matched.
     */
    public final synchronized Drawable loadDrawableInternal(int resId, Context context, boolean nullIfUntinted) {
        // The flag is set before loading the test vector because loadDrawable re-enters this
        // method, and would otherwise run the check again recursively.
        if (!this.hasCheckedVector) {
            this.hasCheckedVector = true;
            Drawable loadDrawable = loadDrawable(context, R.drawable.abc_vector_test);
            if (loadDrawable == null) {
                // Resetting the flag makes a later call repeat the check instead of skipping it.
                this.hasCheckedVector = false;
                throw new IllegalStateException("This app has been built with an incorrect configuration. Please configure your build for VectorDrawableCompat.");
            } else if (!(loadDrawable instanceof VectorDrawableCompat) && !"android.graphics.drawable.VectorDrawable".equals(loadDrawable.getClass().getName())) {
                this.hasCheckedVector = false;
                throw new IllegalStateException("This app has been built with an incorrect configuration. Please configure your build for VectorDrawableCompat.");
            }
        }
        Drawable cachedDrawable = getCachedDrawable(context, resId);
        if (cachedDrawable == null) {
            // Ids that the cache does not build are loaded normally from resources.
            cachedDrawable = ContextCompat.getDrawable(context, resId);
        }
        if (cachedDrawable != null) {
            cachedDrawable = applyTint(context, resId, nullIfUntinted, cachedDrawable);
        }
        if (cachedDrawable != null) {
            // Every non-null result, tinted or not, passes through DrawableTints.fixDrawable.
            DrawableTints.fixDrawable(cachedDrawable);
        }
        return cachedDrawable;
    }

    /**
     * Entry point that keeps untinted drawables instead of returning null for them.
     */
    public final synchronized Drawable loadDrawable(Context context, int resId) {
        return loadDrawableInternal(resId, context, false);
    }

    /**
     * Returns the cached tint list for this context and id, or asks the delegate and caches a
     * non-null answer. Null answers are not cached, so the delegate is asked again on every call
     * for those ids.
     */
    public final synchronized ColorStateList getTintList(Context context, int resId) {
        ColorStateList colorStateList;
        colorStateList = null;
        // tintLists stays null until the first tint list is stored.
        WeakHashMap weakHashMap = this.tintLists;
        SparseArrayCompat listCache = weakHashMap != null ? (SparseArrayCompat) weakHashMap.get(context) : null;
        if (listCache != null) {
            colorStateList = (ColorStateList) listCache.get(resId);
        }
        if (colorStateList == null) {
            DrawableDelegate drawableDelegate = this.delegate;
            if (drawableDelegate != null) {
                colorStateList = drawableDelegate.getTintList(context, resId);
            }
            if (colorStateList != null) {
                if (this.tintLists == null) {
                    this.tintLists = new WeakHashMap();
                }
                SparseArrayCompat listCache2 = (SparseArrayCompat) this.tintLists.get(context);
                if (listCache2 == null) {
                    listCache2 = new SparseArrayCompat();
                    this.tintLists.put(context, listCache2);
                }
                listCache2.put(resId, colorStateList);
            }
        }
        return colorStateList;
    }

    /**
     * Applies the first matching rule: tint list, then seekbar or rating bar layers, then a
     * single-color filter. The drawable is mutated before single-drawable tinting so that the
     * shared constant state stays unchanged.
     */
    public final Drawable applyTint(Context context, int resId, boolean nullIfUntinted, Drawable drawable) {
        PorterDuff.Mode thumbMode;
        ColorStateList tintList = getTintList(context, resId);
        if (tintList != null) {
            Drawable mutate = drawable.mutate();
            DrawableCompat.setTintList(mutate, tintList);
            DrawableDelegate drawableDelegate = this.delegate;
            // The switch thumb tint list uses MULTIPLY; all other tint lists keep the drawable's
            // default tint mode.
            if (drawableDelegate == null || resId != R.drawable.abc_switch_thumb_material) {
                thumbMode = null;
            } else {
                thumbMode = PorterDuff.Mode.MULTIPLY;
            }
            if (thumbMode != null) {
                DrawableCompat.setTintMode(mutate, thumbMode);
            }
            return mutate;
        }
        DrawableDelegate drawableDelegate2 = this.delegate;
        if (drawableDelegate2 != null) {
            if (resId == R.drawable.abc_seekbar_track_material) {
                // The cast assumes these ids load as a LayerDrawable with background,
                // secondaryProgress and progress layers. Returning here counts as tinted, so nullIfUntinted
                // never yields null for them.
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                Drawable background = layerDrawable.findDrawableByLayerId(android.R.id.background);
                DrawableDelegate.applyTintColor(background, ThemeUtils.getThemeAttrColor(context, R.attr.colorControlNormal), TintApplier2.DEFAULT_MODE);
                Drawable secondaryProgress = layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
                int normalColor = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlNormal);
                PorterDuff.Mode defaultMode = TintApplier2.DEFAULT_MODE;
                DrawableDelegate.applyTintColor(secondaryProgress, normalColor, defaultMode);
                DrawableDelegate.applyTintColor(layerDrawable.findDrawableByLayerId(android.R.id.progress), ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated), defaultMode);
                return drawable;
            } else if (resId == R.drawable.abc_ratingbar_material || resId == R.drawable.abc_ratingbar_indicator_material || resId == R.drawable.abc_ratingbar_small_material) {
                // The rating bar background gets the disabled normal color, while secondary
                // progress and progress both get the activated color.
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                Drawable background = layerDrawable.findDrawableByLayerId(android.R.id.background);
                int disabledColor = ThemeUtils.getDisabledThemeAttrColor(context, R.attr.colorControlNormal);
                PorterDuff.Mode defaultMode = TintApplier2.DEFAULT_MODE;
                DrawableDelegate.applyTintColor(background, disabledColor, defaultMode);
                DrawableDelegate.applyTintColor(layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress), ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated), defaultMode);
                DrawableDelegate.applyTintColor(layerDrawable.findDrawableByLayerId(android.R.id.progress), ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated), defaultMode);
                return drawable;
            }
        }
        DrawableDelegate drawableDelegate3 = this.delegate;
        boolean tinted = false;
        if (drawableDelegate3 != null) {
            PorterDuff.Mode tintMode = TintApplier2.DEFAULT_MODE;
            int colorAttr;
            int alpha;
            boolean shouldTint;
            // The id sets are checked in this order, so an id found in several sets takes the
            // first match.
            if (DrawableDelegate.containsResId(drawableDelegate3.colorControlNormalIds, resId)) {
                colorAttr = R.attr.colorControlNormal;
                shouldTint = true;
                alpha = -1;
            } else if (DrawableDelegate.containsResId(drawableDelegate3.colorControlActivatedIds, resId)) {
                colorAttr = R.attr.colorControlActivated;
                shouldTint = true;
                alpha = -1;
            } else if (DrawableDelegate.containsResId(drawableDelegate3.colorBackgroundIds, resId)) {
                // Background ids are multiplied with colorBackground rather than using the default
                // mode.
                tintMode = PorterDuff.Mode.MULTIPLY;
                colorAttr = android.R.attr.colorBackground;
                shouldTint = true;
                alpha = -1;
            } else if (resId == R.drawable.abc_list_divider_mtrl_alpha) {
                // The divider alpha is Math.round(40.8f) = 41 out of 255, about 16 percent
                // opacity.
                alpha = Math.round(40.8f);
                colorAttr = android.R.attr.colorForeground;
                shouldTint = true;
            } else {
                // The dialog background uses colorBackground in the default mode at full alpha.
                if (resId != R.drawable.abc_dialog_material_background) {
                    colorAttr = 0;
                    shouldTint = false;
                } else {
                    colorAttr = android.R.attr.colorBackground;
                    shouldTint = true;
                }
                alpha = -1;
            }
            if (shouldTint) {
                Drawable mutated = drawable.mutate();
                // The color is read from the current theme attribute, and the filter comes from
                // the shared cache.
                mutated.setColorFilter(DrawableCache.getPorterDuffColorFilter(ThemeUtils.getThemeAttrColor(context, colorAttr), tintMode));
                if (alpha != -1) {
                    mutated.setAlpha(alpha);
                }
                tinted = true;
            }
        }
        // nullIfUntinted asks for null instead of an untinted drawable.
        if (!tinted && nullIfUntinted) {
            return null;
        }
        return drawable;
    }
}
