package app.notch;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.ThemeUtils;
import androidx.core.graphics.ColorUtils;

import com.telrevia.cook.R;

/**
 * The AppCompat tint rules DrawableCache applies: which drawables take which theme color as a
 * filter or as a tint list, and the rating bar stars it builds in code.
 */
public final class DrawableDelegate {
    /** Tinted with colorControlNormal as a color filter. */
    public final int[] colorControlNormalIds = {R.drawable.abc_textfield_search_default_mtrl_alpha,
            R.drawable.abc_textfield_default_mtrl_alpha, R.drawable.abc_ab_share_pack_mtrl_alpha};
    /** Tinted with colorControlActivated as a color filter. */
    public final int[] colorControlActivatedIds = {R.drawable.abc_textfield_activated_mtrl_alpha,
            R.drawable.abc_textfield_search_activated_mtrl_alpha, R.drawable.abc_cab_background_top_mtrl_alpha,
            R.drawable.abc_text_cursor_material, R.drawable.abc_text_select_handle_left_mtrl,
            R.drawable.abc_text_select_handle_middle_mtrl, R.drawable.abc_text_select_handle_right_mtrl};
    /** Multiplied with the window background color. */
    public final int[] colorBackgroundIds = {R.drawable.abc_popup_background_mtrl_mult,
            R.drawable.abc_cab_background_internal_bg, R.drawable.abc_menu_hardkey_panel_mtrl_mult};
    /** Take colorControlNormal as their tint list. */
    public final int[] tintControlNormalIds = {R.drawable.abc_ic_commit_search_api_mtrl_alpha,
            R.drawable.abc_seekbar_tick_mark_material, R.drawable.abc_ic_menu_share_mtrl_alpha,
            R.drawable.abc_ic_menu_copy_mtrl_am_alpha, R.drawable.abc_ic_menu_cut_mtrl_alpha,
            R.drawable.abc_ic_menu_selectall_mtrl_alpha, R.drawable.abc_ic_menu_paste_mtrl_am_alpha};
    public final int[] tintControlStateListIds = {R.drawable.abc_tab_indicator_material,
            R.drawable.abc_textfield_search_material};
    public final int[] tintCheckableIds = {R.drawable.abc_btn_check_material, R.drawable.abc_btn_radio_material,
            R.drawable.abc_btn_check_material_anim, R.drawable.abc_btn_radio_material_anim};

    public static boolean containsResId(int[] ids, int resId) {
        for (int id : ids) {
            if (id == resId) {
                return true;
            }
        }
        return false;
    }

    /** Mutates the drawable and sets a cached color filter; a null mode means SRC_IN. */
    public static void applyTintColor(Drawable drawable, int color, PorterDuff.Mode mode) {
        Drawable mutated = drawable.mutate();
        mutated.setColorFilter(DrawableCache.getPorterDuffColorFilter(color,
                mode == null ? TintApplier2.DEFAULT_MODE : mode));
    }

    /**
     * Builds a rating bar from the star drawables at the given star size: background, half star
     * (secondary progress) and a horizontally tiled star (progress).
     */
    public static LayerDrawable createDrawable(DrawableCache cache, Context context, int dimenRes) {
        int starSize = context.getResources().getDimensionPixelSize(dimenRes);
        Drawable star = cache.loadDrawable(context, R.drawable.abc_star_black_48dp);
        Drawable halfStar = cache.loadDrawable(context, R.drawable.abc_star_half_black_48dp);
        BitmapDrawable starDrawable;
        BitmapDrawable tiledStar;
        if (star instanceof BitmapDrawable && star.getIntrinsicWidth() == starSize
                && star.getIntrinsicHeight() == starSize) {
            starDrawable = (BitmapDrawable) star;
            tiledStar = new BitmapDrawable(context.getResources(), starDrawable.getBitmap());
        } else {
            Bitmap bitmap = drawToBitmap(star, starSize);
            starDrawable = new BitmapDrawable(context.getResources(), bitmap);
            tiledStar = new BitmapDrawable(context.getResources(), bitmap);
        }
        tiledStar.setTileModeX(Shader.TileMode.REPEAT);
        BitmapDrawable half;
        if (halfStar instanceof BitmapDrawable && halfStar.getIntrinsicWidth() == starSize
                && halfStar.getIntrinsicHeight() == starSize) {
            half = (BitmapDrawable) halfStar;
        } else {
            half = new BitmapDrawable(context.getResources(), drawToBitmap(halfStar, starSize));
        }
        LayerDrawable layers = new LayerDrawable(new Drawable[]{starDrawable, half, tiledStar});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.secondaryProgress);
        layers.setId(2, android.R.id.progress);
        return layers;
    }

    private static Bitmap drawToBitmap(Drawable drawable, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The tint list for a drawable id, or null when the id takes none. */
    public ColorStateList getTintList(Context context, int resId) {
        if (resId == R.drawable.abc_edit_text_material) {
            return AppCompatResources.getColorStateList(context, R.color.abc_tint_edittext);
        } else if (resId == R.drawable.abc_switch_track_mtrl_alpha) {
            return AppCompatResources.getColorStateList(context, R.color.abc_tint_switch_track);
        } else if (resId == R.drawable.abc_switch_thumb_material) {
            return switchThumbList(context);
        } else if (resId == R.drawable.abc_btn_default_mtrl_shape) {
            return buttonList(context, ThemeUtils.getThemeAttrColor(context, R.attr.colorButtonNormal));
        } else if (resId == R.drawable.abc_btn_borderless_material) {
            return buttonList(context, Color.TRANSPARENT);
        } else if (resId == R.drawable.abc_btn_colored_material) {
            return buttonList(context, ThemeUtils.getThemeAttrColor(context, R.attr.colorAccent));
        } else if (resId == R.drawable.abc_spinner_mtrl_am_alpha
                || resId == R.drawable.abc_spinner_textfield_background_material) {
            return AppCompatResources.getColorStateList(context, R.color.abc_tint_spinner);
        } else if (containsResId(tintControlNormalIds, resId)) {
            return ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorControlNormal);
        } else if (containsResId(tintControlStateListIds, resId)) {
            return AppCompatResources.getColorStateList(context, R.color.abc_tint_default);
        } else if (containsResId(tintCheckableIds, resId)) {
            return AppCompatResources.getColorStateList(context, R.color.abc_tint_btn_checkable);
        } else if (resId == R.drawable.abc_seekbar_thumb_material) {
            return AppCompatResources.getColorStateList(context, R.color.abc_tint_seek_thumb);
        }
        return null;
    }

    /** Disabled, pressed, focused and default colors of a button over the given base color. */
    private static ColorStateList buttonList(Context context, int baseColor) {
        int highlight = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlHighlight);
        int pressed = ColorUtils.compositeColors(highlight, baseColor);
        int[][] states = {{-android.R.attr.state_enabled}, {android.R.attr.state_pressed},
                {android.R.attr.state_focused}, {}};
        int[] colors = {ThemeUtils.getDisabledThemeAttrColor(context, R.attr.colorButtonNormal), pressed, pressed,
                baseColor};
        return new ColorStateList(states, colors);
    }

    /** Disabled, checked (colorControlActivated) and default colors of a switch thumb. */
    private static ColorStateList switchThumbList(Context context) {
        int[][] states = {{-android.R.attr.state_enabled}, {android.R.attr.state_checked}, {}};
        int checked = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated);
        ColorStateList thumb = ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorSwitchThumbNormal);
        int[] colors;
        if (thumb != null && thumb.isStateful()) {
            colors = new int[]{thumb.getColorForState(states[0], 0), checked, thumb.getDefaultColor()};
        } else {
            colors = new int[]{ThemeUtils.getDisabledThemeAttrColor(context, R.attr.colorSwitchThumbNormal), checked,
                    ThemeUtils.getThemeAttrColor(context, R.attr.colorSwitchThumbNormal)};
        }
        return new ColorStateList(states, colors);
    }
}
