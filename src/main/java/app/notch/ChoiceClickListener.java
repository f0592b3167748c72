/*
 * One click listener class serves three unrelated choices, chosen by mode: mode 0 saves an AI
 * provider index picked in a bottom sheet, mode 1 opens a color picker dialog for one app, and any
 * other mode saves a call-summary theme choice. owner and target are cast to different types in
 * each mode, so a caller must pass objects matching its mode or onClick fails with a
 * ClassCastException. index carries the chosen value in every mode.
 */
package app.notch;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.telrevia.cook.R;
import androidx.fragment.app.Fragment;

public final class ChoiceClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;
    public final Object target;
    public final int index;

    public ChoiceClickListener(Object owner, Object target, int index, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        if (mode != 0) {
            if (mode != 1) {
                CallNotchController controller = (CallNotchController) owner;
                // Acts only when the controller is ready and the presenter reports the call
                // activity ready; otherwise the click does nothing.
                if (controller.isReady()) {
                    CookSettingsController presenter = (CookSettingsController) target;
                    presenter.checkStoreOpen();
                    if (presenter.isCallActivityReady()) {
                        // Only 1 to 3 are accepted; any other value throws before anything is
                        // written, and for example 2 is stored as is.
                        if (index < 1 || index > 3) {
                            throw new IllegalArgumentException("Original Call summary mode required");
                        }
                        ((SharedPreferences) presenter.state).edit().putInt("key_dark_theme_call_summary", index).apply();
                        controller.refreshUi();
                    }
                }
            } else {
                // The panel is reached through the adapter's callbacks, not through target, which
                // holds the app entry.
                AppColorPanel panel = (AppColorPanel) ((AppColorAdapter) owner).callbacks.target;
                if (panel.isUsable()) {
                    Activity activity = panel.activity;
                    if (activity instanceof BaseActivity) {
                        BaseActivity callbackHost = (BaseActivity) activity;
                        // Skipped after the state is saved, since showing a dialog fragment then
                        // throws, and when a dialog with this tag already exists, so a double tap
                        // opens one dialog.
                        if (!callbackHost.fragmentManager().isStateSaved() && callbackHost.fragmentManager().findFragmentByTag("notch_by_app_color_dialog") == null) {
                            ColorDialogBuilder builder = ColorPaletteFragment.newBuilder();
                            builder.dialogType = 0;
                            builder.titleRes = R.string.choose_notch_bg_color;
                            // Here index is passed as the picker's starting color, not as a list
                            // position.
                            builder.color = index;
                            builder.allowCustom = true;
                            builder.allowPresets = true;
                            Fragment pickerDialog = builder.build();
                            AlertDialogStyler containerFragment = new AlertDialogStyler();
                            // The built picker fragment is used only for its arguments; a copy of
                            // them goes to the AlertDialogStyler, which is the fragment actually
                            // shown.
                            containerFragment.setArguments(new Bundle(pickerDialog.getArguments()));
                            AppIconInfo iconInfo = (AppIconInfo) target;
                            // The entry's label is the value written under the package argument
                            // key.
                            String appName = iconInfo.label;
                            Bundle oldArgs = containerFragment.getArguments();
                            Bundle args = oldArgs == null ? new Bundle() : oldArgs;
                            args.putString("cook_app_color_package", appName);
                            containerFragment.setArguments(args);
                            Bundle cookArgs = containerFragment.getArguments();
                            if (cookArgs != null) {
                                // The panel's instanceId travels with the dialog arguments, so the
                                // open dialog carries which panel opened it.
                                cookArgs.putLong("cook_app_color_owner", panel.instanceId);
                                containerFragment.show(callbackHost.fragmentManager(), "notch_by_app_color_dialog");
                            } else {
                                throw new IllegalStateException("Fragment " + containerFragment + " does not have any arguments.");
                            }
                        }
                    }
                }
            }
        } else {
            CookSettingsController presenter = (CookSettingsController) owner;
            BottomSheetDialog host = (BottomSheetDialog) presenter.host;
            BottomSheetDialog dialog = (BottomSheetDialog) target;
            // Acts only when this dialog is still the presenter's host and a pending selection
            // exists; otherwise the click is ignored and the dialog stays open.
            if (host == dialog && presenter.pending != null) {
                TaggedHolder pending = (TaggedHolder) presenter.pending;
                AppSelectionController listener = (AppSelectionController) pending.secondary;
                if (listener.canShowSelector()) {
                    QuickSettingsStore settings = (QuickSettingsStore) pending.primary;
                    // Only 0 to 4 are accepted; any other value throws before the preference is
                    // written.
                    if (index < 0 || index > 4) {
                        throw new IllegalArgumentException("Unknown original AI provider");
                    }
                    settings.aiPrefs.edit().putInt("cook_ai_app_index", index).apply();
                    // The index is read back from the store rather than reused, so the label shows
                    // what the store returns.
                    listener.languageIndex = settings.getAiAppIndex();
                    listener.updateLanguageLabel();
                }
                // The host is checked again after the update; the dialog is dismissed even when
                // canShowSelector returned false.
                if (((BottomSheetDialog) presenter.host) == dialog) {
                    dialog.dismiss();
                }
            }
        }
    }
}
