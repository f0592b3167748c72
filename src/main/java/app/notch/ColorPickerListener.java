/*
 * Applies a picked colour to the border animation settings, then saves and refreshes the UI. Index
 * -2 sets the single-colour end and saves the pair, -1 appends while fewer than five colours
 * exist, and 0 to size-1 replaces that slot. Any other index changes nothing but still rewrites
 * the multi-colour preference, as does an append refused at five colours.
 */
package app.notch;

import java.util.Arrays;

public final class ColorPickerListener implements ColorSelectionListener {
    public final BorderAnimationController owner;
    public final int index;

    public ColorPickerListener(BorderAnimationController owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onColorSelected(int color) {
        if (!owner.isInteractive()) {
            return;
        }
        if (index == -2) {
            owner.singleColorEnd = color;
            owner.prefs.edit().putString("border_animation_single_color",
                    BorderAnimationController.formatColors(Arrays.asList(new Integer[]{owner.singleColorStart, owner.singleColorEnd}))).apply();
        } else if (index == -1) {
            if (owner.colors.size() < 5) {
                owner.colors.add(Integer.valueOf(color));
            }
        } else if (index >= 0 && index < owner.colors.size()) {
            owner.colors.set(index, color);
        }
        if (index != -2) {
            owner.prefs.edit().putString("border_animation_multi_color", BorderAnimationController.formatColors(owner.colors)).apply();
        }
        // Runs for every index once the owner is interactive, even when no colour changed.
        owner.refreshUi();
    }

    @Override
    public final void onDismissed() {
        // Clears the dialog's back-reference to this listener, then forgets the dialog.
        if (owner.colorDialog != null) {
            owner.colorDialog.colorPickerListener = null;
        }
        owner.colorDialog = null;
    }
}
