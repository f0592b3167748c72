/*
 * Dialog for picking one display color. The fragment argument cook_display_color_control indexes
 * the array from ResourceUtils.copyIdPrefix(5) to choose the target, which sets the title.
 * onColorSelected writes the choice to the controller's preferences, tints the matching swatch and
 * refreshes the preview. The fragment registers itself as listener on attach and clears it on
 * dismiss.
 */
package app.notch;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.BaseBundle;
import android.os.Bundle;

import java.util.Locale;

/**
 * 颜色选择对话框：按参数决定要修改哪一项颜色，并把选中的颜色写入设置。
 */
public final class ColorPickerFragment extends ColorPaletteFragment implements DialogLifecycle {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        int[] values = ResourceUtils.copyIdPrefix(5);
        BaseBundle args = getArguments();
        if (args == null) throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
        // Titles exist for targets 1 to 5.
        int target = values[args.getInt("cook_display_color_control")];
        String title;
        switch (target) {
            case 1: title = "选择背景颜色"; break;
            case 2: title = "选择字体颜色"; break;
            case 3: title = "折叠边框颜色"; break;
            case 4: title = "展开边框颜色"; break;
            case 5: title = "炫彩边框颜色"; break;
            default: throw null;
        }
        dialog.setTitle(title);
        return dialog;
    }

    // 对应的颜色项不可用时关闭对话框。
    @Override
    public void onResume() {
        super.onResume();
        NotifBorderColorController settings = NotifBorderColorController.findForActivity(getActivity());
        if (settings != null) {
            int[] values = ResourceUtils.copyIdPrefix(5);
            BaseBundle args = getArguments();
            if (args == null) throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
            if (settings.isSettingEnabled(values[args.getInt("cook_display_color_control")])) return;
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onColorSelected(int color) {
        NotifBorderColorController settings = NotifBorderColorController.findForActivity(getActivity());
        if (settings == null) return;
        int[] values = ResourceUtils.copyIdPrefix(5);
        BaseBundle args = getArguments();
        if (args == null) throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
        int target = values[args.getInt("cook_display_color_control")];
        if (!settings.isSettingEnabled(target)) return;
        // Stored as eight hex digits including alpha, so opaque red becomes #FFFF0000, under this
        // target's key.
        settings.mainPrefs.edit()
                .putString(ResourceUtils.getNotchColorKey(target),
                        String.format(Locale.ROOT, "#%08X", color)).apply();
        settings.colorSwatchImages[ResourceUtils.toZeroBased(target)].setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // Text color is applied directly and targets 1 and 4 redraw the notification background;
        // other targets only update the stored value and the swatch.
        if (target == 2) {
            settings.applyTextColor(color);
        } else if (target == 1 || target == 4) {
            settings.applyNotifBackground();
        }
    }

    @Override public void onAttach(BaseActivity a) {
        super.onAttach(a);
        // With the listener set only between attach and dismiss, selections reach this fragment
        // only while the dialog is alive.
        listener = this;
    }
    @Override public void onDialogDismissed() { listener = null; }
}
