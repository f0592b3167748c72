/*
 * Applies the fragment's selected color when a dialog button is pressed, whichever button index
 * arrives. selectedColor is read at click time, not at construction.
 */
package app.notch;

import android.content.DialogInterface;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public DialogConfirmListener(final ColorPaletteFragment owner) {
        this.owner = owner;
    }


    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ColorPaletteFragment.applySelectedColor(this.owner, this.owner.selectedColor);
    }


    public final ColorPaletteFragment owner;
}
