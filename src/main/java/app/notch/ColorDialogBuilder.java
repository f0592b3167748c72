package app.notch;

import android.graphics.Color;
import android.os.Bundle;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.telrevia.cook.R;

/**
 * Options of a ColorPaletteFragment; build() puts them into the fragment's arguments. Defaults:
 * presets page, black, no alpha slider, presets and custom page both reachable, colour shades on.
 */
public final class ColorDialogBuilder {
    /** ColorPaletteFragment.TYPE_CUSTOM (0) or TYPE_PRESETS (1). */
    public int dialogType = ColorPaletteFragment.TYPE_PRESETS;
    public int color = Color.BLACK;
    public boolean showAlphaSlider;
    public boolean allowCustom = true;
    public boolean allowPresets = true;
    public boolean showColorShades = true;
    public int titleRes = R.string.cpv_default_title;
    public int[] presets = ColorPickerDialog.MATERIAL_COLORS;

    public ColorPaletteFragment build() {
        ColorPaletteFragment dialog = new ColorPaletteFragment();
        dialog.setArguments(toArguments());
        return dialog;
    }

    public Bundle toArguments() {
        Bundle args = new Bundle();
        args.putInt(ColorPaletteFragment.ARG_TYPE, dialogType);
        args.putInt(ColorPaletteFragment.ARG_COLOR, color);
        args.putIntArray(ColorPaletteFragment.ARG_PRESETS, presets);
        args.putBoolean(ColorPaletteFragment.ARG_ALPHA, showAlphaSlider);
        args.putBoolean(ColorPaletteFragment.ARG_ALLOW_CUSTOM, allowCustom);
        args.putBoolean(ColorPaletteFragment.ARG_ALLOW_PRESETS, allowPresets);
        args.putBoolean(ColorPaletteFragment.ARG_SHOW_COLOR_SHADES, showColorShades);
        args.putInt(ColorPaletteFragment.ARG_DIALOG_TITLE, titleRes);
        return args;
    }
}
