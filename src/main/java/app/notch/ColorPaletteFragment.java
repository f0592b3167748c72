package app.notch;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerView;
import com.telrevia.cook.R;

import java.util.Arrays;
import java.util.Locale;

/**
 * The app's colour picker dialog, built on the colorpicker library's views and layouts: a presets
 * page (swatches, shades of the chosen colour, transparency) and a custom page (picker, hex field),
 * switched by the neutral button. The chosen colour goes to colorPickerListener when one is set,
 * otherwise to this fragment's own onColorSelected.
 */
public class ColorPaletteFragment extends DialogFragment implements DialogLifecycle, ColorPickerView.OnColorChangedListener, TextWatcher {
    public static final int TYPE_CUSTOM = 0;
    public static final int TYPE_PRESETS = 1;
    /** At or below this alpha a swatch counts as faint and is outlined in its opaque colour. */
    public static final int ALPHA_THRESHOLD = 165;

    public static final String ARG_TYPE = "dialogType";
    public static final String ARG_COLOR = "color";
    public static final String ARG_PRESETS = "presets";
    public static final String ARG_ALPHA = "alpha";
    public static final String ARG_ALLOW_CUSTOM = "allowCustom";
    public static final String ARG_ALLOW_PRESETS = "allowPresets";
    public static final String ARG_SHOW_COLOR_SHADES = "showColorShades";
    public static final String ARG_DIALOG_TITLE = "dialogTitle";

    /** The display-colour picker currently attached (set and cleared by ColorPickerFragment). */
    public static DialogLifecycle listener;
    /** The per-app colour picker currently attached (set and cleared by AlertDialogStyler). */
    public static ColorPaletteFragment activeInstance;

    public ColorSelectionListener colorPickerListener;
    public FrameLayout rootView;
    public int[] presets;
    public int selectedColor;
    public int dialogType;
    public boolean showColorShades;
    public boolean showAlphaSlider;
    public PaletteAdapter adapter;
    public LinearLayout paletteContainer;
    public SeekBar transparencySeekBar;
    public TextView percentLabel;
    public ColorPickerView colorPicker;
    public ColorPanelView newColorPanel;
    /** The hex field of the custom page. */
    public EditText focusedView;
    public boolean fromEditText;

    public static ColorDialogBuilder newBuilder() {
        return new ColorDialogBuilder();
    }

    /** Hands the colour to the picker's listener, or to the picker itself when it has none. */
    public static void applySelectedColor(ColorPaletteFragment fragment, int color) {
        if (fragment.colorPickerListener != null) {
            fragment.colorPickerListener.onColorSelected(color);
        } else {
            fragment.onColorSelected(color);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            onAttach((BaseActivity) context);
        }
    }

    /** Called when the host is one of the app's activities. */
    public void onAttach(BaseActivity activity) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        showAlphaSlider = args.getBoolean(ARG_ALPHA);
        showColorShades = args.getBoolean(ARG_SHOW_COLOR_SHADES, true);
        Bundle state = savedInstanceState != null ? savedInstanceState : args;
        selectedColor = state.getInt(ARG_COLOR);
        dialogType = state.getInt(ARG_TYPE);
        rootView = new FrameLayout(requireActivity());
        rootView.addView(dialogType == TYPE_CUSTOM ? createPickerView() : createPresetsView());
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setView(rootView)
                .setPositiveButton(R.string.cpv_select, new DialogConfirmListener(this));
        int title = args.getInt(ARG_DIALOG_TITLE);
        if (title != 0) {
            builder.setTitle(title);
        }
        // The neutral button switches pages; it is wired in applyStyle so it does not dismiss.
        if (dialogType == TYPE_CUSTOM && args.getBoolean(ARG_ALLOW_PRESETS)) {
            builder.setNeutralButton(R.string.cpv_presets, null);
        } else if (dialogType == TYPE_PRESETS && args.getBoolean(ARG_ALLOW_CUSTOM)) {
            builder.setNeutralButton(R.string.cpv_custom, null);
        }
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        applyStyle();
    }

    /** Runs each time the dialog shows: lets the hex field take the keyboard and wires the page switch. */
    public void applyStyle() {
        AlertDialog dialog = (AlertDialog) requireDialog();
        if (dialog.getWindow() != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        Button neutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (neutral != null) {
            neutral.setOnClickListener(v -> {
                rootView.removeAllViews();
                if (dialogType == TYPE_CUSTOM) {
                    dialogType = TYPE_PRESETS;
                    ((Button) v).setText(R.string.cpv_custom);
                    rootView.addView(createPresetsView());
                } else {
                    dialogType = TYPE_CUSTOM;
                    ((Button) v).setText(R.string.cpv_presets);
                    rootView.addView(createPickerView());
                }
            });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        onDialogDismissed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(ARG_COLOR, selectedColor);
        outState.putInt(ARG_TYPE, dialogType);
        super.onSaveInstanceState(outState);
    }

    /** Without a listener the colour goes to saveCustomColor. */
    @Override
    public void onColorSelected(int color) {
        saveCustomColor(color);
    }

    /** Stores a chosen colour; this base picker keeps nothing. */
    public void saveCustomColor(int color) {
    }

    @Override
    public void onDialogDismissed() {
        if (colorPickerListener != null) {
            colorPickerListener.onDismissed();
        }
        clearActive();
    }

    /** Drops this picker's registration; the base picker has none. */
    public void clearActive() {
    }

    public View createPickerView() {
        View content = View.inflate(requireActivity(), R.layout.cpv_dialog_color_picker, null);
        colorPicker = content.findViewById(R.id.cpv_color_picker_view);
        ColorPanelView oldColorPanel = content.findViewById(R.id.cpv_color_panel_old);
        newColorPanel = content.findViewById(R.id.cpv_color_panel_new);
        ImageView arrowRight = content.findViewById(R.id.cpv_arrow_right);
        focusedView = content.findViewById(R.id.cpv_hex);
        TypedArray typedArray = requireActivity().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        arrowRight.setColorFilter(typedArray.getColor(0, Color.BLACK));
        typedArray.recycle();
        colorPicker.setAlphaSliderVisible(showAlphaSlider);
        oldColorPanel.setColor(requireArguments().getInt(ARG_COLOR));
        colorPicker.setColor(selectedColor, true);
        newColorPanel.setColor(selectedColor);
        setHex(selectedColor);
        if (!showAlphaSlider) {
            focusedView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        }
        // A tap on the new colour panel confirms it.
        newColorPanel.setOnClickListener(v -> {
            if (newColorPanel.getColor() == selectedColor) {
                applySelectedColor(this, selectedColor);
                dismiss();
            }
        });
        content.setOnTouchListener(new TouchHandler2(this, 0));
        colorPicker.setOnColorChangedListener(this);
        focusedView.addTextChangedListener(this);
        focusedView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        return content;
    }

    @Override
    public void onColorChanged(int newColor) {
        selectedColor = newColor;
        if (newColorPanel != null) {
            newColorPanel.setColor(newColor);
        }
        // A change made by typing keeps the text as typed.
        if (!fromEditText && focusedView != null) {
            setHex(newColor);
            if (focusedView.hasFocus()) {
                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                focusedView.clearFocus();
            }
        }
        fromEditText = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (focusedView.isFocused()) {
            int color = parseColorString(s.toString());
            if (color != colorPicker.getColor()) {
                fromEditText = true;
                colorPicker.setColor(color, true);
            }
        }
    }

    public void setHex(int color) {
        focusedView.setText(showAlphaSlider
                ? String.format("%08X", color)
                : String.format("%06X", 0xFFFFFF & color));
    }

    /**
     * Reads 0 to 8 hex digits after an optional '#': up to 2 digits are blue, up to 4 green and
     * blue, 5 or 6 RGB, 7 or 8 ARGB. Fewer than 7 digits give an opaque colour; anything that does
     * not parse gives -1.
     */
    public static int parseColorString(String colorString) {
        if (colorString.startsWith("#")) {
            colorString = colorString.substring(1);
        }
        try {
            int alpha = 255;
            int red = 0;
            int green = 0;
            int blue;
            int length = colorString.length();
            if (length == 0) {
                blue = 0;
            } else if (length <= 2) {
                blue = Integer.parseInt(colorString, 16);
            } else if (length == 3) {
                red = Integer.parseInt(colorString.substring(0, 1), 16);
                green = Integer.parseInt(colorString.substring(1, 2), 16);
                blue = Integer.parseInt(colorString.substring(2, 3), 16);
            } else if (length == 4) {
                green = Integer.parseInt(colorString.substring(0, 2), 16);
                blue = Integer.parseInt(colorString.substring(2, 4), 16);
            } else if (length == 5) {
                red = Integer.parseInt(colorString.substring(0, 1), 16);
                green = Integer.parseInt(colorString.substring(1, 3), 16);
                blue = Integer.parseInt(colorString.substring(3, 5), 16);
            } else if (length == 6) {
                red = Integer.parseInt(colorString.substring(0, 2), 16);
                green = Integer.parseInt(colorString.substring(2, 4), 16);
                blue = Integer.parseInt(colorString.substring(4, 6), 16);
            } else if (length == 7) {
                alpha = Integer.parseInt(colorString.substring(0, 1), 16);
                red = Integer.parseInt(colorString.substring(1, 3), 16);
                green = Integer.parseInt(colorString.substring(3, 5), 16);
                blue = Integer.parseInt(colorString.substring(5, 7), 16);
            } else if (length == 8) {
                alpha = Integer.parseInt(colorString.substring(0, 2), 16);
                red = Integer.parseInt(colorString.substring(2, 4), 16);
                green = Integer.parseInt(colorString.substring(4, 6), 16);
                blue = Integer.parseInt(colorString.substring(6, 8), 16);
            } else {
                return -1;
            }
            return Color.argb(alpha, red, green, blue);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public View createPresetsView() {
        View content = View.inflate(requireActivity(), R.layout.cpv_dialog_presets, null);
        paletteContainer = content.findViewById(R.id.shades_layout);
        transparencySeekBar = content.findViewById(R.id.transparency_seekbar);
        percentLabel = content.findViewById(R.id.transparency_text);
        GridView gridView = content.findViewById(R.id.gridView);
        loadPresets();
        if (showColorShades) {
            createColorShades(selectedColor);
        } else {
            paletteContainer.setVisibility(View.GONE);
            content.findViewById(R.id.shades_divider).setVisibility(View.GONE);
        }
        adapter = new PaletteAdapter(newColor -> {
            // A second tap on the chosen swatch confirms it.
            if (selectedColor == newColor) {
                applySelectedColor(this, selectedColor);
                dismiss();
                return;
            }
            selectedColor = newColor;
            if (showColorShades) {
                createColorShades(selectedColor);
            }
        }, presets, indexOf(presets, selectedColor), 1);
        gridView.setAdapter(adapter);
        if (showAlphaSlider) {
            int progress = 255 - Color.alpha(selectedColor);
            transparencySeekBar.setMax(255);
            transparencySeekBar.setProgress(progress);
            percentLabel.setText(String.format(Locale.ENGLISH, "%d%%", (int) (progress * 100.0d / 255.0d)));
            transparencySeekBar.setOnSeekBarChangeListener(new SeekBarListener3(this, 0));
        } else {
            content.findViewById(R.id.transparency_layout).setVisibility(View.GONE);
            content.findViewById(R.id.transparency_title).setVisibility(View.GONE);
        }
        return content;
    }

    /**
     * The presets (material colours by default) take the chosen colour's alpha; the chosen and the
     * initial colour are put first when missing, and black completes the 20 material colours.
     */
    public void loadPresets() {
        int alpha = Color.alpha(selectedColor);
        int[] source = requireArguments().getIntArray(ARG_PRESETS);
        if (source == null) {
            source = ColorPickerDialog.MATERIAL_COLORS;
        }
        boolean material = source == ColorPickerDialog.MATERIAL_COLORS;
        presets = Arrays.copyOf(source, source.length);
        if (alpha != 255) {
            for (int i = 0; i < presets.length; i++) {
                int color = presets[i];
                presets[i] = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
            }
        }
        presets = unshiftIfNotExists(presets, selectedColor);
        int initialColor = requireArguments().getInt(ARG_COLOR);
        if (initialColor != selectedColor) {
            presets = unshiftIfNotExists(presets, initialColor);
        }
        if (material && presets.length == 19) {
            presets = pushIfNotExists(presets, Color.argb(alpha, 0, 0, 0));
        }
    }

    /** Twelve shades of the colour, from lighter to darker; existing panels are recoloured. */
    public void createColorShades(int color) {
        int[] shades = getColorShades(color);
        if (paletteContainer.getChildCount() != 0) {
            for (int i = 0; i < paletteContainer.getChildCount(); i++) {
                FrameLayout layout = (FrameLayout) paletteContainer.getChildAt(i);
                ColorPanelView panel = layout.findViewById(R.id.cpv_color_panel_view);
                ImageView check = layout.findViewById(R.id.cpv_color_image_view);
                panel.setColor(shades[i]);
                panel.setTag(false);
                check.setImageDrawable(null);
            }
            return;
        }
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.cpv_item_horizontal_padding);
        for (int shade : shades) {
            View view = View.inflate(requireActivity(), R.layout.cpv_color_item_circle, null);
            ColorPanelView panel = view.findViewById(R.id.cpv_color_panel_view);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) panel.getLayoutParams();
            params.leftMargin = horizontalPadding;
            params.rightMargin = horizontalPadding;
            panel.setLayoutParams(params);
            panel.setColor(shade);
            paletteContainer.addView(view);
            // The colour is set again once laid out, since a recreated panel can lose it.
            panel.post(() -> panel.setColor(shade));
            panel.setOnClickListener(new ActionClickListener8(this, 0, panel));
            panel.setOnLongClickListener(v -> {
                panel.showHint();
                return true;
            });
        }
    }

    public static int[] getColorShades(int color) {
        return new int[]{
                shadeColor(color, 0.9d), shadeColor(color, 0.7d), shadeColor(color, 0.5d),
                shadeColor(color, 0.333d), shadeColor(color, 0.166d), shadeColor(color, -0.125d),
                shadeColor(color, -0.25d), shadeColor(color, -0.375d), shadeColor(color, -0.5d),
                shadeColor(color, -0.675d), shadeColor(color, -0.7d), shadeColor(color, -0.775d)
        };
    }

    /** Moves each channel toward white (positive percent) or black (negative), keeping alpha. */
    public static int shadeColor(int color, double percent) {
        double target = percent < 0 ? 0 : 255;
        double amount = Math.abs(percent);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(Color.alpha(color),
                (int) (Math.round((target - red) * amount) + red),
                (int) (Math.round((target - green) * amount) + green),
                (int) (Math.round((target - blue) * amount) + blue));
    }

    public static int[] unshiftIfNotExists(int[] array, int value) {
        if (indexOf(array, value) >= 0) {
            return array;
        }
        int[] result = new int[array.length + 1];
        result[0] = value;
        System.arraycopy(array, 0, result, 1, array.length);
        return result;
    }

    public static int[] pushIfNotExists(int[] array, int value) {
        if (indexOf(array, value) >= 0) {
            return array;
        }
        int[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = value;
        return result;
    }

    public static int indexOf(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
